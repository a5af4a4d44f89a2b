package com.brisato.lib.controller;

/**
 * The VR cursor's distance between the two eyes' cursors.
 */
public interface CursorControl {
	void setSensitivity2(float sensitivity);
}
