/*
 * Builds network tasks for two kinds of push request, a message report and a daily request, and
 * queues them through the inherited addTask. Every instance shares one static URL provider. Both
 * builders write the package name into the task's attach and token fields, and isRequestRunning
 * later looks tasks up by that token. Only the application context is kept, so no Activity
 * reference is stored.
 */
package com.brisato.push.lib;

import android.content.Context;
import android.os.Handler;

import com.brisato.common.AppUtils;
import com.brisato.network.NetworkCore;
import com.brisato.network.NetworkTask;

import java.util.ArrayList;
import java.util.List;

final class PushRequest extends NetworkCore {
	private static PushUrlProvider sUrlProvider = new PushUrlProvider();
	private Context mContext;
	/**
	 * The base class and mContext both receive the application context instead of the caller's
	 * context.
	 */
	private PushRequest(Handler msgHandler, Context context) {
		super(context.getApplicationContext(), msgHandler, sUrlProvider);
		this.mContext = context.getApplicationContext();
	}
	
	public static PushRequest create(Handler msgHandler, Context context) {
		return new PushRequest(msgHandler, context);
	}
	
	/**
	 * Queues a message report; nothing is queued when mContext is null. Numeric arguments become
	 * strings by concatenation, so msgId 1700 is sent as "1700". A null subtag is sent as an empty
	 * channel.
	 */
	public final void reportMessage(String uid, long msgId, String msgToken, int msgType, String subtag, String pkgName, int brisatoVersion) {
		if (this.mContext != null) {
			final NetworkTask task = new NetworkTask(1);
			task.addParam("uid", uid);
			task.addParam("packagename", pkgName);
			task.addParam("version", brisatoVersion + "");
			task.addParam("msgtimestamp", msgId + "");
			task.addParam("lang", AppUtils.getLanguageCode(this.mContext) + "");
			task.addParam("tag", null);
			task.addParam("classversion", msgType + "");
			task.addParam("channel", subtag == null ? "" : subtag);
			task.attach = pkgName;
			task.token = pkgName;
			addTask(task, false);
		}
	}
	
	/**
	 * Uses the same parameters as reportMessage, minus the timestamp and language, on a task built
	 * with a different id. dayfirstreq=1 is added only when dayFirst is true; otherwise the key is
	 * absent rather than sent as 0.
	 */
	public final void sendDailyRequest(String uid, boolean dayFirst, String pkgName, String token, int type, String subtag, int version) {
		if (this.mContext != null) {
			final NetworkTask task = new NetworkTask(0);
			task.addParam("uid", uid);
			task.addParam("packagename", pkgName);
			task.addParam("version", version + "");
			task.addParam("tag", null);
			task.addParam("classversion", type + "");
			task.addParam("channel", subtag == null ? "" : subtag);
			task.attach = pkgName;
			task.token = pkgName;
			if (dayFirst) {
				task.addParam("dayfirstreq", "1");
			}
			addTask(task, false);
		}
	}
	/**
	 * Scans a copy that joins the queued tasks and the download list, so cancelTask can change
	 * those collections without disturbing the loop. At most one task is cancelled: the first
	 * whose attach equals data.
	 */
	public final void cancelPush(PushData data) {
		NetworkTask task = null;
		List<NetworkTask> list = new ArrayList<NetworkTask>();
		list.addAll(this.taskQueue);
		list.addAll(this.downloadList);
		for (final NetworkTask t : list) {
			if (t.attach != null && t.attach.equals(data)) {
				task = t;
				break;
			}
		}
		if (task != null) {
			this.cancelTask(task);
		}
	}
	/**
	 * Returns false both when no task has pkgName as its token and when the matching task is not
	 * running.
	 */
	public final boolean isRequestRunning(final String pkgName) {
		final NetworkTask task = this.findTaskByToken(pkgName);
		if (task != null) {
			return task.isRunning();
		}
		return false;
	}
}
