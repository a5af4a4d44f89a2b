package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An input event handed to the driver service, its values kept in a bundle.
 */
public final class BrisatoInputEvent implements Parcelable {
	private Bundle data;

	public static final Parcelable.Creator<BrisatoInputEvent> CREATOR = new Parcelable.Creator<BrisatoInputEvent>() {
		@Override
		public BrisatoInputEvent createFromParcel(Parcel in) {
			return new BrisatoInputEvent(in.readBundle(BrisatoInputEvent.class.getClassLoader()));
		}

		@Override
		public BrisatoInputEvent[] newArray(int size) {
			return new BrisatoInputEvent[size];
		}
	};

	public BrisatoInputEvent(Bundle data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(data);
	}
}
