package com.brisato.lib.controller;

import android.view.MotionEvent;

/**
 * A hover (mouse) move of a generic input device.
 */
final class MouseEvent {
	private final float x;
	private final float y;
	private int playerOrder;

	MouseEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
	}

	void setPlayerOrder(int playerOrder) {
		this.playerOrder = playerOrder;
	}

	int getPlayerOrder() {
		return playerOrder;
	}

	float getX() {
		return x;
	}

	float getY() {
		return y;
	}
}
