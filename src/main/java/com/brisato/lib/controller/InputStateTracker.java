/*
 * Tracks controller input for each player: the last action for each of 256 key codes, a bitmask of
 * held mapped buttons, and the latest stick snapshot. handleKeyEvent and updateStick feed state
 * in; getKeyState, getKeyState2, getKeyStates and getAxisValue read it back; clear resets it.
 * Every instance method is synchronized on the tracker. The static key-to-bit tables are shared by
 * all instances and rebuilt by each constructor.
 */
package com.brisato.lib.controller;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import java.util.Arrays;

public final class InputStateTracker implements ControllerTag {
    /**
     * Maps each of the 24 entries of keyCodes to its array position, which is also its bit index
     * in a player's mask.
     */
    public static SparseIntArray keyIndexMap = new SparseIntArray();
    private static int[] keyCodes = new int[]{106, 107, 99, 97, 98, 96, 21, 22, 20, 19, 102, 103, 104, 105, 109, 108, 3, 23, 25, 24, 87, 85, 88, 170};
    /**
     * bitMasks[i] is 2 to the power i, so indices 0 to 23 give single bits from 1 to 8388608, all
     * within an int.
     */
    public static int[] bitMasks = new int[24];
    private SparseArray<int[]> keyStates = new SparseArray<int[]>();
    /**
     * Holds one held-button bitmask per player order from 0 to 15; players outside that range
     * still get key arrays but no mask.
     */
    private int[] playerStates = new int[16];
    private SparseArray<StickEvent> stickEvents = new SparseArray<StickEvent>();
    private SparseArray keyHistory = new SparseArray();
    private SparseArray stateHistory = new SparseArray();

    /**
     * Rebuilds the shared static tables on every construction; append on a key that already exists
     * replaces its value, so the result is the same each time.
     */
    public InputStateTracker() {
        int i;
        Arrays.fill(bitMasks, 0);
        for (i = 0; i < keyCodes.length; i++) {
            keyIndexMap.append(keyCodes[i], i);
        }
        for (i = 0; i < bitMasks.length; i++) {
            bitMasks[i] = (int) Math.pow(2.0d, i);
        }
    }

    /**
     * Returns the single bit for a mapped key code, or 0 for an unmapped one, so unmapped keys
     * never change the bitmask; for example, a key at index 3 yields bitMasks[3] = 8.
     */
    private static long keyMask(int keycode) {
        return (keyIndexMap.get(keycode, -1) < 0 || keyIndexMap.get(keycode, -1) >= bitMasks.length) ? 0 : (long) bitMasks[keyIndexMap.get(keycode, -1)];
    }

    public final synchronized void updateStick(int index, StickEvent event) {
        // The stored snapshot is taken before the change flags below are set, so those flags go on
        // the caller's event and not on the stored copy.
        StickEvent copy = new StickEvent(event);
        if (copy.getPlayerOrder() < 0) {
            return;
        }
        StickEvent oldEvent = this.stickEvents.get(index);
        // With no previous snapshot for this index, both sticks count as changed.
        if (oldEvent == null) {
            event.setLeftStickState(true);
            event.setRightStickState(true);
        } else {
            // A stick counts as changed when either of its raw axes differs from the stored
            // snapshot; these flags are only ever set to true here, never cleared.
            if (!(oldEvent.getRawLX() == event.getRawLX() && oldEvent.getRawLY() == event.getRawLY())) {
                event.setLeftStickState(true);
            }
            if (!(oldEvent.getRawRX() == event.getRawRX() && oldEvent.getRawRY() == event.getRawRY())) {
                event.setRightStickState(true);
            }
        }
        // When the index is already present, append falls back to replacing the entry, so each
        // index keeps only its latest snapshot.
        this.stickEvents.append(index, copy);
    }

    public final synchronized void clear() {
        this.keyStates.clear();
        // After clear, each mask entry is 1 rather than 0; a player's entry goes back to 0 only
        // when handleKeyEvent creates a new key array for that player.
        Arrays.fill(this.playerStates, 1);
        this.stickEvents.clear();
        this.stateHistory.clear();
        this.keyHistory.clear();
    }

    public final synchronized float getAxisValue(int player, int axis) {
        float value;
        StickEvent event = this.stickEvents.get(player);
        if (event == null) {
            value = 0.0f;
        } else {
            value = event.getAxisValue(axis);
        }
        return value;
    }

    public final synchronized int getKeyState(int player, int keyCode) {
        // Defaults to 1, KeyEvent.ACTION_UP, for key codes outside 1 to 255 and for players with
        // no key array yet.
        int state = 1;
        if (keyCode > 0 && keyCode < 256) {
            int[] states = this.keyStates.get(player);
            if (states != null) {
                state = states[keyCode];
            }
        }
        return state;
    }

    public final synchronized int getKeyState2(int player) {
        return (player < 0 || player >= this.playerStates.length) ? 1 : this.playerStates[player];
    }

    public final synchronized boolean handleKeyEvent(ControllerKeyEvent event) {
        boolean changed = false;
        if (event.getPlayerOrder() >= 0) {
            int[] states = this.keyStates.get(event.getPlayerOrder());
            if (states == null) {
                // Creates a 256-slot array filled with ACTION_UP on first use and zeroes the
                // player's mask, so a newly seen player starts with nothing held.
                states = new int[256];
                Arrays.fill(states, 1);
                this.keyStates.append(event.getPlayerOrder(), states);
                if (event.getPlayerOrder() < this.playerStates.length && event.getPlayerOrder() >= 0) {
                    this.playerStates[event.getPlayerOrder()] = 0;
                }
            }
            if (event.getKeyCode() > 0 && event.getKeyCode() < 256) {
                if (!(event.getPlayerOrder() < 0 || event.getKeyCode() < 0 || event.getPlayerOrder() >= this.playerStates.length)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // For example, ACTION_DOWN on a key at index 3 ORs in 8, and any other
                        // action clears that bit with an AND of its complement.
                        this.playerStates[event.getPlayerOrder()] |= keyMask(event.getKeyCode());
                    } else {
                        this.playerStates[event.getPlayerOrder()] &= ~keyMask(event.getKeyCode());
                    }
                }
                // Stores the raw action value and reports true only when it differs from the
                // stored one, so a repeated DOWN returns false.
                if (states[event.getKeyCode()] != event.getAction()) {
                    states[event.getKeyCode()] = event.getAction();
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final synchronized int[] getKeyStates(int player) {
        // Returns the live array rather than a copy, so writes by the caller change the tracked
        // state; unlike handleKeyEvent, creating the array here leaves playerStates untouched.
        int[] states = this.keyStates.get(player);
        if (states == null) {
            states = new int[256];
            Arrays.fill(states, 1);
            this.keyStates.append(player, states);
        }
        return states;
    }
}
