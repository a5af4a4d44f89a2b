package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state a driver service reports: whether it supports Brisato input.
 */
public final class ControllerServiceState implements Parcelable {
	private boolean brisatoSupport;

	public static final Parcelable.Creator<ControllerServiceState> CREATOR = new Parcelable.Creator<ControllerServiceState>() {
		@Override
		public ControllerServiceState createFromParcel(Parcel in) {
			return new ControllerServiceState(in.readInt() != 0);
		}

		@Override
		public ControllerServiceState[] newArray(int size) {
			return new ControllerServiceState[size];
		}
	};

	public ControllerServiceState(boolean brisatoSupport) {
		this.brisatoSupport = brisatoSupport;
	}

	public boolean isBrisatoSupport() {
		return brisatoSupport;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(brisatoSupport ? 1 : 0);
	}
}
