/*
 * Client side of the push service, bound through its action string as a CmdServiceManager. Each
 * operation packs its arguments into a Bundle, using keys such as "pkg" and "dataid", and sends a
 * numbered command. Queries 6 and 8 use the synchronous callCommand and callCommands, and return
 * null or an empty list when remoteService is null. All other operations are one-way sendMessage
 * calls. Incoming command 2 carries a download result, which is turned into a DownloadFileTask and
 * passed to the registered DownloadCallback.
 */
package com.brisato.push.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brisato.core.service.manager.CmdMessage;
import com.brisato.core.service.manager.CmdServiceManager;
import com.brisato.network.download.DownloadFileTask;

import java.util.ArrayList;
import java.util.List;

public final class PushServiceClient extends CmdServiceManager {

	private DownloadCallback downloadCallback;

	public PushServiceClient(Context context) {
		super(context);
		action = "com.brisato.push.service";
	}

	public final List<PushData> fetchPushData(String packageName) {
		List<PushData> list = new ArrayList<PushData>();
		if (remoteService != null) {
			// Only this query treats a null package as the caller's own package.
			if (packageName == null && mContext != null) {
				packageName = mContext.getPackageName();
			}
			Bundle data = new Bundle();
			data.putString("pkg", packageName);
			Bundle[] lists = callCommands(8, data);
			if (lists != null) {
				for (Bundle d : lists) {
					list.add(new PushData(d));
				}
			}
		}
		return list;
	}
	
	public final void deleteData(int dataId, boolean includedFile, String packageName) {
		CmdMessage message = new CmdMessage(7);
		if (message.data != null) {
			// The id is stored as an int here, while markReceived and stopPushData put a long
			// under the same key.
			message.data.putInt("dataid", dataId);
		}
		if (message.data != null) {
			message.data.putBoolean("isIncludeFile", includedFile);
		}
		message.putString("pkg", packageName);
		sendMessage(message);
	}

	public final void setListener(DownloadCallback listener) {
		this.downloadCallback = listener;
	}
	
	public final void updateData(PushData data, String packageName) {
		CmdMessage message = new CmdMessage(9);
		message.setData(data.getBundle());
		message.putString("pkg", packageName);
		sendMessage(message);
	}
	
	/**
	 * Each item becomes a Bundle with "pkg", "apkcode", "vid" and "channel", sent together under
	 * "list".
	 */
	public final void updateUnits(List<PushItem> datas) {
		CmdMessage message = new CmdMessage(10);
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		for (PushItem pushItem : datas) {
			Bundle bundle = new Bundle();
			bundle.putString("pkg", pushItem.packageName);
			bundle.putInt("apkcode", pushItem.apkCode);
			bundle.putInt("vid", pushItem.versionId);
			bundle.putString("channel", pushItem.channel);
			list.add(bundle);
		}
		message.data.putParcelableArrayList("list", list);
		sendMessage(message);
	}
	
	public final void setConfigValue(String key, String value) {
		CmdMessage message = new CmdMessage(5);
		message.putString("key", key);
		message.putString("value", value);
		sendMessage(message);
	}
	
	@Override
	protected final void onMessage(CmdMessage message) {
		// The base class handles the message first. Without a callback, download results are
		// dropped.
		super.onMessage(message);
		if (message.getCmd() == 2) {
			Bundle bundle = message.getDataBundle();
			if (bundle != null) {
				DownloadFileTask task = new DownloadFileTask(bundle);
				if (downloadCallback != null) {
					downloadCallback.onDownloadResult(task.taskId, task);
				}
			}
		}
	}
	
	public final PushData getPushData(int dataId, String packageName) {
		if (remoteService != null) {
			Bundle data = new Bundle();
			data.putString("pkg", packageName);
			data.putInt("id", dataId);
			Bundle bundle = callCommand(6, data);
			if (bundle!= null) {
				return new PushData(bundle);
			}
		}
		return null;
	}
	
	public final void markReceived(PushData data, String packageName) {
		CmdMessage message = new CmdMessage(3);
		message.putLong("dataid", data.id);
		message.putString("pkg", packageName);
		sendMessage(message);
	}
	
	public final void stopPushData(PushData data, String packageName) {
		// A null item is logged and nothing is sent.
		if (data == null) {
			Log.e(TAG, "Why push data is null when stop?");
			return ;
		}
		CmdMessage message = new CmdMessage(4);
		message.putLong("dataid", data.id);
		message.putString("pkg", packageName);
		sendMessage(message);
	}
	
	public final void clearPackageData(String packageName) {
		CmdMessage message = new CmdMessage(11);
		message.putString("pkg", packageName);
		sendMessage(message);
	}
	
	public final void startCheckPushData(String packageName) {
		CmdMessage message = new CmdMessage(12);
		message.putString("pkg", packageName);
		sendMessage(message);
	}
}
