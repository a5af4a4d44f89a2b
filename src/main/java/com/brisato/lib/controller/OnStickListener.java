package com.brisato.lib.controller;

public interface OnStickListener {
	void onControllerStickEvent(int playerOrder, StickEvent event);
}
