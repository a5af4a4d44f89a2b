package com.brisato.lib.controller;

import android.content.Context;

import com.brisato.common.AppUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * The game's own key map for generic gamepads: "key_map" in
 * assets/brisato.properties, pairs "from:to" split by commas
 * (e.g. key_map=100:99,101:98 turns Y into X and Z into C).
 */
final class KeyMapConfig {
	static int[] loadKeyMap(Context context) {
		Map<String, String> config = AppUtils.loadBrisatoProperties(context);
		String value = config.get("key_map");
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		int[] keyMap = new int[256];
		Arrays.fill(keyMap, -1);
		for (String pair : value.split(",")) {
			String[] codes = pair.trim().split(":");
			try {
				int from = Integer.parseInt(codes[0].trim());
				int to = Integer.parseInt(codes[1].trim());
				if (from >= 0 && from < keyMap.length) {
					keyMap[from] = to;
				}
			} catch (RuntimeException e) {
				GlobalLog.e("BAD KEY MAP ENTRY: " + pair);
			}
		}
		return keyMap;
	}
}
