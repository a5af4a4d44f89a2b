/*
 * Thin wrappers around android.util.Log that write only while the public static debugEnabled is
 * true. That flag is off by default, and Config sets it from the is_debug property.
 */
package com.brisato.common;

import android.util.Log;

@SuppressWarnings("unused")
public final class Logger {

  public static boolean debugEnabled = false;
  
	public static void logError(String tag, String message) {
		if (debugEnabled) {
			Log.e(tag, message);
		}
	}
	
	public static void logInfo(String tag, String message) {
		if (debugEnabled) {
			Log.i(tag, message);
		}
	}
	
	public static void logWarn(String tag, String message) {
		if (debugEnabled) {
			Log.w(tag, message);
		}
	}
	
	public static void logDebug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}
	
	public static void logVerbose(String tag, String message) {
		if (debugEnabled) {
			Log.v(tag, message);
		}
	}
	
}
