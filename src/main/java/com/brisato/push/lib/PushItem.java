/*
 * One app to check for push data; the Bundle constructor reads keys pkg, apkcode, vid and channel,
 * replacing the defaults.
 */
package com.brisato.push.lib;

import android.os.Bundle;

/**
 * 要检测推送数据的应用。 pkg 表示应用的包名
 */
public final class PushItem {
	public String packageName;
	public int apkCode = 1;
	public int versionId = 1;
	String channel = "N0000";
	
	public PushItem() {
		
	}
	
	public PushItem(Bundle b) {
		this.packageName = b.getString("pkg");
		this.apkCode = b.getInt("apkcode");
		this.versionId = b.getInt("vid");
		this.channel = b.getString("channel");
	}
}
