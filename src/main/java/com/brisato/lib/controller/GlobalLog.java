package com.brisato.lib.controller;

import android.util.Log;

final class GlobalLog {
	static final String LOG_TAG = "Brisato SDK";

	static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}

	static void e(String msg) {
		Log.e(LOG_TAG, msg);
	}
}
