package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gyroscope of a player's controller.
 */
public final class GyroEvent implements Parcelable {
	private int playerOrder;
	private float x;
	private float y;
	private float z;

	public static final Parcelable.Creator<GyroEvent> CREATOR = new Parcelable.Creator<GyroEvent>() {
		@Override
		public GyroEvent createFromParcel(Parcel in) {
			return new GyroEvent(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat());
		}

		@Override
		public GyroEvent[] newArray(int size) {
			return new GyroEvent[size];
		}
	};

	public GyroEvent(int playerOrder, float x, float y, float z) {
		this.playerOrder = playerOrder;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(playerOrder);
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(z);
	}
}
