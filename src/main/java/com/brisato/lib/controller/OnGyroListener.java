package com.brisato.lib.controller;

public interface OnGyroListener {
	void onControllerGyroEvent(int playerOrder, GyroEvent event);
}
