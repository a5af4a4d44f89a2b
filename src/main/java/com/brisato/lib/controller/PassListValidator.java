package com.brisato.lib.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Decides which driver services the SDK may bind. Locally valid are a
 * service of the game's own package and one of a system app; any other is
 * bound only when the stored pass list ("passlist": "package#signature"
 * entries) holds it. Remote validation needs a validation server that the
 * SDK does not name: it refuses.
 */
final class PassListValidator {
	SharedPreferences prefs;
	private Context mContext;

	PassListValidator(Context context) {
		mContext = context;
		if (context != null) {
			prefs = context.getSharedPreferences("passlist", Context.MODE_PRIVATE);
		}
	}

	final boolean isValidLocal(ServiceUnit unit) {
		if (unit == null || unit.packageName == null || mContext == null) {
			return false;
		}
		if (TextUtils.equals(mContext.getPackageName(), unit.packageName)) {
			return true;
		}
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(unit.packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	final String getSignature(String packageName) {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				return info.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			GlobalLog.e("PACKAGE NOT FOUND: " + packageName);
		}
		return null;
	}

	/**
	 * @return 1 when the validation server passes the unit, 0 when it refuses
	 */
	final int validateRemote(ServiceUnit unit) {
		GlobalLog.e("NO VALIDATION SERVER, REFUSED: " + unit);
		return 0;
	}
}
