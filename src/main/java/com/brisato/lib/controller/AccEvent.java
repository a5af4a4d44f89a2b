package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The accelerometer of a player's controller.
 */
public final class AccEvent implements Parcelable {
	private int playerOrder;
	private float x;
	private float y;
	private float z;

	public static final Parcelable.Creator<AccEvent> CREATOR = new Parcelable.Creator<AccEvent>() {
		@Override
		public AccEvent createFromParcel(Parcel in) {
			return new AccEvent(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat());
		}

		@Override
		public AccEvent[] newArray(int size) {
			return new AccEvent[size];
		}
	};

	public AccEvent(int playerOrder, float x, float y, float z) {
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
