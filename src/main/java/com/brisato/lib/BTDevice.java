package com.brisato.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A controller as the Brisato driver service reports it: its address
 * ("gen:" for a generic Android gamepad), its input device id and the
 * player order it was given.
 */
public final class BTDevice implements Parcelable {
	private String deviceAddr;
	private int deviceId;
	private int playerOrder;

	public static final Parcelable.Creator<BTDevice> CREATOR = new Parcelable.Creator<BTDevice>() {
		@Override
		public BTDevice createFromParcel(Parcel in) {
			return new BTDevice(in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public BTDevice[] newArray(int size) {
			return new BTDevice[size];
		}
	};

	public BTDevice(String deviceAddr, int deviceId, int playerOrder) {
		this.deviceAddr = deviceAddr;
		this.deviceId = deviceId;
		this.playerOrder = playerOrder;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceAddr);
		dest.writeInt(deviceId);
		dest.writeInt(playerOrder);
	}

	@Override
	public String toString() {
		return "BTDevice [addr=" + deviceAddr + ", deviceId=" + deviceId + ", playerOrder=" + playerOrder + "]";
	}
}
