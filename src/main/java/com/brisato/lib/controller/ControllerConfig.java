/*
 * Collects controller settings as typed key-value entries in the data store inherited from
 * ControllerBase. Each setter writes its argument under one fixed string key and returns nothing,
 * so a caller builds up the configuration one setting at a time. Only setGameGuideReady also keeps
 * its value in a field. Many setters are synchronized on this instance, while the rest, such as
 * setDensity, setToken and setVRMode, write without taking that lock.
 */
package com.brisato.lib.controller;

public final class ControllerConfig extends ControllerBase {
	/**
	 * Mirrors the last value passed to setGameGuideReady and stays false until that setter first
	 * runs.
	 */
	private boolean gameGuideReady = false;

	public final void setDensity(float density) {
		data.putFloat("density", density);
	}

	/**
	 * The key is "sdkversion" with no underscore, unlike most keys here, so readers of the data
	 * must use this exact spelling.
	 */
	public final void setSdkVersion(int sdkVersion) {
		data.putInt("sdkversion", sdkVersion);
	}

	public final synchronized void setAppVersionCode(int appVersionCode) {
		data.putInt("app_version_code", appVersionCode);
	}

	public final synchronized void setPackage(String packageName) {
		data.putString("package", packageName);
	}

	/**
	 * No range check is made: any int mode is stored as given.
	 */
	public final void setSdkMode(int sdk_mode) {
		data.putInt("sdk_mode", sdk_mode);
	}

	public final synchronized void setAppName(String appName) {
		data.putString("app_name", appName);
	}

	public final void setIme(boolean ime) {
		data.putBoolean("isime", ime);
	}

	/**
	 * The height is stored under "max_h" and is paired with setMaxW's "max_w"; both are stored as
	 * raw ints, with no check that they are positive.
	 */
	public final synchronized void setMaxH(int maxHeight) {
		data.putInt("max_h", maxHeight);
	}

	public final synchronized void setAppVersionName(String appVersionName) {
		data.putString("app_version_name", appVersionName);
	}

	public final synchronized void setAutoKeyUp(boolean autoKeyUp) {
		data.putBoolean("is_auto_key_up", autoKeyUp);
	}

	public final synchronized void setMaxW(int maxWidth) {
		data.putInt("max_w", maxWidth);
	}

	public final synchronized void setFullScreen(boolean fullScreen) {
		data.putBoolean("is_full_screen", fullScreen);
	}

	public final synchronized void setCurrentX(int currentX) {
		data.putInt("current_x", currentX);
	}

	/**
	 * The token is stored as given, with no format check.
	 */
	public final void setToken(String token) {
		data.putString("token", token);
	}

	public final synchronized void setGoogleStand(boolean googleStand) {
		data.putBoolean("is_google_stand", googleStand);
	}

	public final synchronized void setCurrentY(int currentY) {
		data.putInt("current_y", currentY);
	}

	public final synchronized void setMouseShow(boolean show) {
		data.putBoolean("mouse_show", show);
	}

	public final synchronized void setMouseCtrlMode(int mode) {
		data.putInt("mouse_ctrl_mode", mode);
	}

	public final synchronized void setDpadStart(boolean dpadStart) {
		data.putBoolean("is_dpad_start", dpadStart);
	}

	/**
	 * The count goes under "sticksim_keynum", while setStickSimStart writes a separate boolean
	 * key, so the count and the on/off flag are set independently.
	 */
	public final synchronized void setStickSimKeyNum(int stickSimKeyNum) {
		data.putInt("sticksim_keynum", stickSimKeyNum);
	}

	public final synchronized void setContinueStart(boolean continueStart) {
		data.putBoolean("is_continue_start", continueStart);
	}

	/**
	 * The interval is written as a raw int, with no range check, so zero or negative values are
	 * stored unchanged.
	 */
	public final synchronized void setContinuesInterval(int continuesInterval) {
		data.putInt("continues_interval", continuesInterval);
	}

	public final synchronized void setStickSimStart(boolean stickSimStart) {
		data.putBoolean("is_sticksim_start", stickSimStart);
	}

	public final void setEnterKey(int enterKey) {
		data.putInt("enter_key", enterKey);
	}

	public final synchronized void setHostControl(boolean hostControl) {
		data.putBoolean("host_control", hostControl);
	}

	public final void setEnableListener(boolean enable) {
		data.putBoolean("enable_listener", enable);
	}

	public final void setEnableLr2(boolean enableLr2) {
		data.putBoolean("enable_lr2", enableLr2);
	}

	public final void setBrisato(boolean brisato) {
		data.putBoolean("is_brisato", brisato);
	}

	/**
	 * This key is separate from the keys written by setGameGuideReady and setAutoGameGuide, so the
	 * three game guide flags change independently.
	 */
	public final void setGameGuideShow(boolean isGameGuideShow) {
		data.putBoolean("is_game_guide_show", isGameGuideShow);
	}

	public final synchronized void setAutoGameGuide(boolean isAutoGame) {
		data.putBoolean("is_auto_game_guide", isAutoGame);
	}

	public final synchronized void setEnable(boolean enable) {
		data.putBoolean("enable", enable);
	}

	public final void setVRMode(boolean vrMode) {
		data.putBoolean("is_vr_mode", vrMode);
	}

	public final void setEnableSysKey(boolean enable_sys_key) {
		data.putBoolean("enable_sys_key", enable_sys_key);
	}

	/**
	 * The field is written first and that same field value is then stored, so the field and the
	 * "is_game_guide_ready" entry receive the same value in this call.
	 */
	public final void setGameGuideReady(boolean isInit) {
		gameGuideReady = isInit;
		data.putBoolean("is_game_guide_ready", gameGuideReady);
	}

	public final void setRemoteGame(boolean isRemoteGame) {
		data.putBoolean("is_remote_game", isRemoteGame);
	}
}
