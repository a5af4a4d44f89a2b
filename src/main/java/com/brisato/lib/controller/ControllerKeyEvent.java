package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

/**
 * A key of a player's controller going down (action 0) or up (action 1).
 */
public final class ControllerKeyEvent implements Parcelable {
	/* The keys of a Brisato controller: InputStateTracker's key codes */
	private static final int[] SUPPORT_KEY_CODES = new int[]{106, 107, 99, 97, 98, 96, 21, 22, 20, 19, 102, 103, 104, 105, 109, 108, 3, 23, 25, 24, 87, 85, 88, 170};

	private int action;
	private int keyCode;
	private int playerOrder;

	public static final Parcelable.Creator<ControllerKeyEvent> CREATOR = new Parcelable.Creator<ControllerKeyEvent>() {
		@Override
		public ControllerKeyEvent createFromParcel(Parcel in) {
			return new ControllerKeyEvent(in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public ControllerKeyEvent[] newArray(int size) {
			return new ControllerKeyEvent[size];
		}
	};

	public ControllerKeyEvent(int action, int keyCode, int playerOrder) {
		this.action = action;
		this.keyCode = keyCode;
		this.playerOrder = playerOrder;
	}

	public int getAction() {
		return action;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	public static KeyEvent getKeyEvent2(int action, int keyCode) {
		return new KeyEvent(action, keyCode);
	}

	public static boolean isBrisatoControllerSupportKeyCode(int keyCode) {
		for (int code : SUPPORT_KEY_CODES) {
			if (code == keyCode) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(action);
		dest.writeInt(keyCode);
		dest.writeInt(playerOrder);
	}

	@Override
	public String toString() {
		return "ControllerKeyEvent [action=" + action + ", keyCode=" + keyCode + ", playerOrder=" + playerOrder + "]";
	}
}
