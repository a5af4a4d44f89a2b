package com.brisato.lib.controller;

import android.os.Bundle;
import android.view.InputEvent;

/**
 * An item handed to the driver service: its type (28 a generic device was
 * added, 29 a key of it, 30 its sticks) and values.
 */
final class PushItem {
	final Bundle data = new Bundle();

	PushItem(int type) {
		data.putInt("type", type);
	}

	void setInt(String key, int value) {
		data.putInt(key, value);
	}

	void setInputEvent(InputEvent event) {
		data.putParcelable("event", event);
	}
}
