package com.brisato.lib.controller;

import android.graphics.Bitmap;

/**
 * The on-screen cursor that a controller's stick moves.
 */
public interface CursorService {
	void createCursor();
	void createCursor(int resId);
	void createCursor(String cursorPath);
	void disableDpad();
	void enableDpad();
	int getCurrentX();
	int getCurrentY();
	int getEventMode();
	int getMouseStick();
	void hideCursor();
	boolean isAutoCursorMode();
	boolean isCursorShow();
	boolean isDpadMode();
	boolean isSupportDpad();
	void resetOriginPosition();
	void setAutoCursorDelayTime(long delayTime);
	void setCursorBitmap(Bitmap bitmap);
	void setCursorImageSize(int width, int height);
	void setCursorResource(int resID);
	void setCursorResource(String path);
	void setEnableDisplayAtPrePos(boolean enable);
	void setEventMode(int mode);
	void setHideKey(int keyCode);
	void setKeyMap(int[] keyMap);
	void setMouseStick(int stick);
	void setOriginPosition(int x, int y);
	void setPosOffset(int x, int y);
	void setSensitivity(int speed, int interval);
	void startAutoCursorMode(int resId);
	void startAutoCursorMode(String path);
	void stopAutoCursorMode();
}
