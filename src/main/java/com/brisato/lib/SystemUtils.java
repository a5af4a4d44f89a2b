package com.brisato.lib;

import android.os.Build;

public final class SystemUtils {
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
