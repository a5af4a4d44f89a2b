package com.brisato.lib.controller;

public interface OnAccListener {
	void onControllerAccEvent(int playerOrder, AccEvent event);
}
