package com.brisato.lib;

import android.os.Bundle;

import java.util.Arrays;

/**
 * How the keys and axes of one gamepad translate: a key map (-1 leaves a key
 * as it is) and the type that says which axes hold the right stick.
 */
public final class ControllerDeviceInfo {
	public boolean isValid = false;
	private int type = 0;
	private int[] keyMap = new int[256];

	public ControllerDeviceInfo(Bundle bundle) {
		Arrays.fill(keyMap, -1);
		if (bundle != null) {
			type = bundle.getInt("type", 0);
			int[] map = bundle.getIntArray("keymap");
			if (map != null) {
				System.arraycopy(map, 0, keyMap, 0, Math.min(map.length, keyMap.length));
				isValid = true;
			}
		}
	}

	public static ControllerDeviceInfo createDefault() {
		ControllerDeviceInfo info = new ControllerDeviceInfo(null);
		info.isValid = true;
		return info;
	}

	public void addKeyPair(int keyCode, int mappedKeyCode) {
		if (keyCode >= 0 && keyCode < keyMap.length) {
			keyMap[keyCode] = mappedKeyCode;
		}
	}

	public int[] getKeyMap() {
		return keyMap;
	}

	public int getType() {
		return type;
	}
}
