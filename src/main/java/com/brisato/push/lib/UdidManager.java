package com.brisato.push.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OpenUDID：设备的唯一标识，保存在 "openudid_prefs" 中。第一次同步时向各应用的
 * "org.OpenUDID.GETUDID" 服务（PushService.onBind）询问，取最多的那个，没有就生成一个。
 */
final class UdidManager implements ServiceConnection {
	private static String udid = null;
	private static boolean initialized = false;

	private Context mContext;
	private SharedPreferences prefs;
	private List<ResolveInfo> services;
	private Map<String, Integer> received = new HashMap<String, Integer>();
	private int check = new SecureRandom().nextInt();

	private UdidManager(Context context) {
		mContext = context;
		prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
	}

	public static void sync(Context context) {
		UdidManager manager = new UdidManager(context);
		udid = manager.prefs.getString("openudid", null);
		if (udid != null) {
			initialized = true;
		} else {
			manager.services = context.getPackageManager().queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);
			manager.next();
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getUdid() {
		return udid;
	}

	private void next() {
		while (services != null && services.size() > 0) {
			ServiceInfo info = services.remove(0).serviceInfo;
			Intent intent = new Intent("org.OpenUDID.GETUDID");
			intent.setComponent(new ComponentName(info.packageName, info.name));
			try {
				if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
					return;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		String best = null;
		for (Map.Entry<String, Integer> e : received.entrySet()) {
			if (best == null || e.getValue() > received.get(best)) {
				best = e.getKey();
			}
		}
		udid = best != null ? best : new BigInteger(64, new SecureRandom()).toString(16);
		prefs.edit().putString("openudid", udid).commit();
		initialized = true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInt(check);
			if (service != null && service.transact(1, data, reply, 0) && reply.readInt() == check) {
				String id = reply.readString();
				if (id != null) {
					received.put(id, received.containsKey(id) ? received.get(id) + 1 : 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
		mContext.unbindService(this);
		next();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
