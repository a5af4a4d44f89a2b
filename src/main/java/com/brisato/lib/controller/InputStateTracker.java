package com.brisato.lib.controller;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Arrays;

public final class InputStateTracker implements ControllerTag {
    public static SparseIntArray keyIndexMap = new SparseIntArray();
    private static int[] keyCodes = new int[]{106, 107, 99, 97, 98, 96, 21, 22, 20, 19, 102, 103, 104, 105, 109, 108, 3, 23, 25, 24, 87, 85, 88, 170};
    public static int[] bitMasks = new int[24];
    private SparseArray keyStates = new SparseArray();
    private int[] playerStates = new int[16];
    private SparseArray stickEvents = new SparseArray();
    private SparseArray keyHistory = new SparseArray();
    private SparseArray stateHistory = new SparseArray();

    public InputStateTracker() {
        int i;
        Arrays.fill(bitMasks, 0);
        for (i = 0; i < keyCodes.length; i++) {
            keyIndexMap.append(keyCodes[i], i);
        }
        for (i = 0; i < bitMasks.length; i++) {
            bitMasks[i] = (int) Math.pow(2.0d, (double) i);
        }
    }

    private static long keyMask(int keycode) {
        return (keyIndexMap.get(keycode, -1) < 0 || keyIndexMap.get(keycode, -1) >= bitMasks.length) ? 0 : (long) bitMasks[keyIndexMap.get(keycode, -1)];
    }

    public final synchronized void updateStick(int index, StickEvent event) {
        StickEvent event2 = new StickEvent(event);
        if (event2.getPlayerOrder() < 0) {
            return;
        }
        StickEvent oldEvent = (StickEvent) this.stickEvents.get(index);
        if (oldEvent == null) {
            event.setLeftStickState(true);
            event.setRightStickState(true);
        } else {
            if (!(oldEvent.getRawLX() == event.getRawLX() && oldEvent.getRawLY() == event.getRawLY())) {
                event.setLeftStickState(true);
            }
            if (!(oldEvent.getRawRX() == event.getRawRX() && oldEvent.getRawRY() == event.getRawRY())) {
                event.setRightStickState(true);
            }
        }
        this.stickEvents.append(index, event2);
    }

    public final synchronized void clear() {
        this.keyStates.clear();
        Arrays.fill(this.playerStates, 1);
        this.stickEvents.clear();
        this.stateHistory.clear();
        this.keyHistory.clear();
    }

    public final synchronized float getAxisValue(int player, int axis) {
        float f;
        StickEvent event = (StickEvent) this.stickEvents.get(player);
        if (event == null) {
            f = 0.0f;
        } else {
            f = event.getAxisValue(axis);
        }
        return f;
    }

    public final synchronized int getKeyState(int player, int keyCode) {
        int i = 1;
        synchronized (this) {
            if (keyCode <= 0 || keyCode >= 256) {
            } else {
                int[] states = (int[]) this.keyStates.get(player);
                if (states != null) {
                    i = states[keyCode];
                }
            }
        }
        return i;
    }

    public final synchronized int getKeyState2(int player) {
        return (player < 0 || player >= this.playerStates.length) ? 1 : this.playerStates[player];
    }

    public final synchronized boolean handleKeyEvent(ControllerKeyEvent event) {
        boolean z = false;
        synchronized (this) {
            if (event.getPlayerOrder() < 0) {
            } else {
                int[] iArr = (int[]) this.keyStates.get(event.getPlayerOrder());
                if (iArr == null) {
                    iArr = new int[256];
                    Arrays.fill(iArr, 1);
                    this.keyStates.append(event.getPlayerOrder(), iArr);
                    if (event.getPlayerOrder() >= this.playerStates.length || event.getPlayerOrder() < 0) {
                    } else {
                        this.playerStates[event.getPlayerOrder()] = 0;
                    }
                }
                if (event.getKeyCode() <= 0 || event.getKeyCode() >= 256) {
                } else {
                    if (!(event.getPlayerOrder() < 0 || event.getKeyCode() < 0 || event.getPlayerOrder() >= this.playerStates.length)) {
                        if (event.getAction() == 0) {
                            int[] iArr2 = this.playerStates;
                            int playerOrder = event.getPlayerOrder();
                            iArr2[playerOrder] = (int) (((long) iArr2[playerOrder]) | keyMask(event.getKeyCode()));
                        } else {
                            int[] iArr3 = this.playerStates;
                            int playerOrder2 = event.getPlayerOrder();
                            iArr3[playerOrder2] = (int) (((long) iArr3[playerOrder2]) & (keyMask(event.getKeyCode()) ^ -1));
                        }
                    }
                    if (iArr[event.getKeyCode()] != event.getAction()) {
                        iArr[event.getKeyCode()] = event.getAction();
                        z = true;
                    }
                }
            }
        }
        return z;
    }

    public final synchronized int[] getKeyStates(int player) {
        int[] iArr;
        iArr = (int[]) this.keyStates.get(player);
        if (iArr == null) {
            iArr = new int[256];
            Arrays.fill(iArr, 1);
            this.keyStates.append(player, iArr);
        }
        return iArr;
    }
}
