package com.brisato.lib.controller;

public interface OnStateListener {
	void onControllerStateChanged(int playerOrder, int state, ControllerDevice device);

	void onBluetoothStateChanged(int state);
}
