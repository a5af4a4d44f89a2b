package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * The sticks of a player's controller: axis 0/1 the left stick, 2/3 the right
 * stick, 4/5 the hat; and whether each stick changed since the last event.
 */
public final class StickEvent implements Parcelable {
	public MotionEvent sourceEvent;
	private int playerOrder;
	private long time;
	private float[] axes = new float[6];
	private boolean leftStickState = false;
	private boolean rightStickState = false;

	public static final Parcelable.Creator<StickEvent> CREATOR = new Parcelable.Creator<StickEvent>() {
		@Override
		public StickEvent createFromParcel(Parcel in) {
			return new StickEvent(in);
		}

		@Override
		public StickEvent[] newArray(int size) {
			return new StickEvent[size];
		}
	};

	public StickEvent(StickEvent event) {
		sourceEvent = event.sourceEvent;
		playerOrder = event.playerOrder;
		time = event.time;
		axes = event.axes.clone();
		leftStickState = event.leftStickState;
		rightStickState = event.rightStickState;
	}

	/**
	 * @param transFlag 0: the right stick is on AXIS_Z/AXIS_RZ, 1: on AXIS_RX/AXIS_RY
	 */
	public StickEvent(MotionEvent event, int playerOrder, int transFlag) {
		sourceEvent = event;
		this.playerOrder = playerOrder;
		time = event.getEventTime();
		axes[0] = event.getAxisValue(MotionEvent.AXIS_X);
		axes[1] = event.getAxisValue(MotionEvent.AXIS_Y);
		if (transFlag == 1) {
			axes[2] = event.getAxisValue(MotionEvent.AXIS_RX);
			axes[3] = event.getAxisValue(MotionEvent.AXIS_RY);
		} else {
			axes[2] = event.getAxisValue(MotionEvent.AXIS_Z);
			axes[3] = event.getAxisValue(MotionEvent.AXIS_RZ);
		}
		axes[4] = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		axes[5] = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
	}

	private StickEvent(Parcel in) {
		playerOrder = in.readInt();
		time = in.readLong();
		in.readFloatArray(axes);
		leftStickState = in.readInt() != 0;
		rightStickState = in.readInt() != 0;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	public long getTime() {
		return time;
	}

	public float getAxisValue(int axis) {
		return axis >= 0 && axis < axes.length ? axes[axis] : 0f;
	}

	public float getRawLX() {
		return axes[0];
	}

	public float getRawLY() {
		return axes[1];
	}

	public float getRawRX() {
		return axes[2];
	}

	public float getRawRY() {
		return axes[3];
	}

	public void setLeftStickState(boolean changed) {
		leftStickState = changed;
	}

	public void setRightStickState(boolean changed) {
		rightStickState = changed;
	}

	public boolean getLeftStickState() {
		return leftStickState;
	}

	public boolean getRightStickState() {
		return rightStickState;
	}

	/**
	 * A touch at (x, y) on the screen, or null when the point is off the screen.
	 */
	public static MotionEvent translateTouch2(int x, int y, int action, int metaState) {
		if (x < 0 || y < 0) {
			return null;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, metaState);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return event;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(playerOrder);
		dest.writeLong(time);
		dest.writeFloatArray(axes);
		dest.writeInt(leftStickState ? 1 : 0);
		dest.writeInt(rightStickState ? 1 : 0);
	}
}
