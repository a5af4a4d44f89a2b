package com.brisato.lib.controller;

public interface OnSimpleStickListener {
	void onLeftStickChanged(int player, float rawX, float rawY);

	void onRightStickChanged(int player, float rawX, float rawY);
}
