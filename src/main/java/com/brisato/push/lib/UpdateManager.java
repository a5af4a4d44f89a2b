/*
 * Drives the user-facing side of a push-delivered APK: a prompt dialog, a progress dialog fed by
 * download events, and the hand-off to the system package installer. All paths share state through
 * pendingPush, the push being acted on, and killOnExit; both cancel listeners reset these to null
 * and true. A push arrives through showUpdateDialog or through a broadcast caught by
 * StartMsgReceiver. Either route leads to installApk when the file already checks out, and
 * otherwise to startDownload, after which handleDownloadEvent must receive each download update so
 * the finished file reaches installApk. exit unregisters both receivers and closes any showing
 * dialog.
 */
package com.brisato.push.lib;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.brisato.analytics.AnalyticsTracker;
import com.brisato.common.AppUtils;
import com.brisato.common.Logger;
import com.brisato.network.download.DownloadFileTask;

import java.io.File;

final class UpdateManager {
	UpdateListener listener;
	private StartMsgReceiver startMsgReceiver;
	private PackageInstallReceiver packageInstallReceiver;
	ProgressDialog progressDialog;
	Dialog promptDialog;
	Dialog cancelDialog;
	Context mContext;
	/**
	 * The push the open dialogs refer to. The dialog listeners read it through the owner reference
	 * at click time, so they see later changes.
	 */
	PushData pendingPush = null;
	boolean killOnExit = true; // false: cancelling a type-5 (forced) update ends the process
	PushDataInfoManager pushManager = null;
	/**
	 * When true, each dialog gets the system-alert window type, so it is shown as a system-level
	 * window above other apps.
	 */
	boolean useSystemAlert = false;
	/**
	 * Last push handed to the package installer by installApk.
	 */
	PushData installingPush = null;
	/**
	 * The notification receiver is registered only in system-alert mode, while the package
	 * add/remove receiver is always registered. Both stay registered until exit.
	 */
	public UpdateManager(final Context context,
			final UpdateListener listener,
			final PushDataInfoManager pushManager,
			final boolean useSystemAlert) {
		this.mContext = context;
		this.listener = listener;
		this.pushManager = pushManager;
		this.useSystemAlert = useSystemAlert;
		if (useSystemAlert && startMsgReceiver == null) {
			this.startMsgReceiver = new StartMsgReceiver();
			// only senders holding the push signature permission (the push service's apps) reach it
			this.mContext.registerReceiver(startMsgReceiver, new IntentFilter("com.brisato.push.notification"),
					"com.brisato.push.permission.PUSH_NOTIFICATION", null);
		}
		if (packageInstallReceiver == null) {
			this.packageInstallReceiver = new PackageInstallReceiver();
			// Package add and remove broadcasts carry a package: URI as data, so the filter needs
			// this scheme to match them.
			final IntentFilter ift = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			ift.addDataScheme("package");
			ift.addAction(Intent.ACTION_PACKAGE_REMOVED);
			this.mContext.registerReceiver(packageInstallReceiver, ift);
		}
	}
	/**
	 * Replaces whatever dialog is showing with a fresh horizontal progress dialog for data. It
	 * starts no network work itself: it calls listener.onDownloadStarted and then relies on
	 * handleDownloadEvent for updates.
	 */
	final void startDownload(final PushData data, boolean killOnExit) {
		// Clearing pendingPush here makes the check further down always adopt data and its
		// killOnExit. A download that replaces a running one therefore never inherits the old
		// flag.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			pendingPush = null;
		}
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(mContext.getString(
				AnalyticsTracker.getResourceId(mContext,
						"string", "downloading")));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		// The custom progress drawable is applied only on SDK levels above 10; lower levels keep
		// the default bar.
		if (AppUtils.getSdkInt() > 10) {
			dialog.setProgressDrawable(mContext.getResources().getDrawable(
					AnalyticsTracker.getResourceId(mContext,
							"drawable", "progressbar_mini")));
		}
		UpdateManager owner = this;
		// Back is intercepted instead of cancelling the dialog: a key-down opens a Yes/Cancel
		// confirmation. Returning true for every key means no key press ever closes the progress
		// dialog by itself.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (owner.promptDialog != null && owner.promptDialog.isShowing()) {
							owner.promptDialog.dismiss();
						}
						if (owner.cancelDialog != null && owner.cancelDialog.isShowing()) {
							owner.cancelDialog.dismiss();
						}
						final Builder builder = new AlertDialog.Builder(owner.mContext);
						builder.setMessage(AnalyticsTracker.getResourceId(owner.mContext,
								"string", "cancel_download"));
						builder.setTitle(AnalyticsTracker.getResourceId(owner.mContext,
								"string", "warning"));
						builder.setCancelable(false);
						// Yes runs CancelDownloadListener, which tears down the progress dialog
						// and resets the shared state; Cancel only closes the confirmation.
						OnClickListener yesListener = new CancelDownloadListener(owner);
						OnClickListener cancelListener = new DismissListener();
						builder.setPositiveButton(android.R.string.yes, yesListener);
						builder.setNegativeButton(android.R.string.cancel, cancelListener);
						builder.setOnKeyListener(new ConfirmCancelKeyListener(yesListener, cancelListener));
						owner.cancelDialog = builder.create();
						if (owner.useSystemAlert)
							owner.cancelDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						owner.cancelDialog.show();
					}
				}
				return true;
			}
		});
		if (useSystemAlert)
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		progressDialog = dialog;
		if (pendingPush != data) { // another push takes over; the same push keeps its choice
			pendingPush = data;
			this.killOnExit = killOnExit;
		}
		progressDialog.show();
		if (this.listener != null) {
			// pendingPush always equals data here, whichever way the check above went.
			this.listener.onDownloadStarted(pendingPush);
		}
		AnalyticsTracker.getInstance("UA-00000000-0")
		.sendEvent(mContext, "active_push_download_online", data.id + "");
	}
	/**
	 * Closes any open dialog and shows a non-cancelable prompt for data. It stores data and
	 * killOnExit unconditionally, unlike startDownload, which keeps the flag when the same push is
	 * passed again.
	 */
	final void showUpdateDialog(final PushData data, boolean killOnExit) {
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Builder builder = new AlertDialog.Builder(mContext);
		String newLog = "";
		// Only content longer than five characters is reformatted. Newlines are dropped, each ';'
		// or ':' becomes a line break, and spaces are removed unless the language code is 3. For
		// example, "v2:fix a;add b" shows as "v2", "fixa" and "addb" on three lines. Null or
		// shorter fullContent falls back to content.
		if (data.fullContent != null && data.fullContent.length() > 5) {
			newLog = data.fullContent;
			newLog = newLog.replace("\n", "").replace(";", "\n").replace(":", "\n");
			if (AppUtils.getLanguageCode(mContext) != 3) {
				newLog = newLog.replace(" ", "");
			}
		} else {
			newLog = data.content;
		}
		builder.setMessage(newLog);
		builder.setTitle(data.title);
		builder.setCancelable(false);
		pendingPush = data;
		this.killOnExit = killOnExit;
		UpdateManager owner = this;
		// Installs directly when a push manager exists and PushPkgUnit.checkApk accepts the push.
		// Otherwise it opens the progress dialog, passing the stored killOnExit so startDownload
		// keeps that value.
		final OnClickListener confirmListener = new OnClickListener() {
			public final void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
				if (owner.pendingPush != null) {
					if (owner.pushManager != null && PushPkgUnit.checkApk(owner.pendingPush)) {
						owner.installApk(owner.pendingPush);
					} else {
						owner.startDownload(owner.pendingPush, owner.killOnExit);
					}
				}
			}
		};
		// Notifies the listener while pendingPush is still set, so the callback gets the cancelled
		// push, then resets both fields to null and true.
		final OnClickListener cancelListener = new OnClickListener() {
			public final void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				owner.listener.onDownloadCancelled(owner.pendingPush);
				if (owner.pendingPush != null && owner.pendingPush.type == 5 && !owner.killOnExit) {
					Process.killProcess(Process.myPid());
				}
				owner.pendingPush = null;
				owner.killOnExit = true;
			}
		};
		builder.setPositiveButton(mContext.getString(AnalyticsTracker.getResourceId(mContext,
				"string", "push_update")), confirmListener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);
		// Enter and D-pad center act as the positive button and Back as the negative one; since
		// the dialog is not cancelable, Back would otherwise do nothing.
		builder.setOnKeyListener(new ConfirmCancelKeyListener(confirmListener, cancelListener));
		promptDialog = builder.create();
		if (useSystemAlert)
			promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		promptDialog.show();
	}
	/**
	 * Returns true only for events that belong to the download shown in the progress dialog. That
	 * means the dialog is showing, a push is pending, the task token equals that push's download
	 * key, and the task id is 3. Any other event returns false and leaves the dialogs untouched.
	 */
	public final boolean handleDownloadEvent(final DownloadFileTask task) {
		boolean retVal = false;
		if (progressDialog != null && progressDialog.isShowing() &&
				pendingPush != null &&
				TextUtils.equals(pendingPush.getDownloadKey(), task.token) &&
				task.taskId == 3) {
			retVal = true;
			// download started
			if (task.state == 101) {
				// Types 4 and 5 get the update message; every other type gets the games message.
				if (pendingPush.type == 5 || pendingPush.type == 4) {
					progressDialog.setMessage(mContext.getString(
							AnalyticsTracker.getResourceId(mContext,
									"string", "downloading_update")));
				} else {
					progressDialog.setMessage(mContext.getString(
							AnalyticsTracker.getResourceId(mContext,
									"string", "downloading_games")));
				}
			// progress update
			} else if (task.state == 102) {
				if (pendingPush.type == 5 || pendingPush.type == 4) {
					progressDialog.setMessage(mContext.getString(
							AnalyticsTracker.getResourceId(mContext,
									"string", "downloading_update")));
				} else {
					progressDialog.setMessage(mContext.getString(
							AnalyticsTracker.getResourceId(mContext,
									"string", "downloading_games")));
				}
				if (AppUtils.getSdkInt() > 10) {
					progressDialog.setProgressDrawable(mContext.getResources().getDrawable(
							AnalyticsTracker.getResourceId(mContext,
									"drawable", "progressbar_mini")));
				}
				// percent goes straight to setProgress, which works against the dialog's default
				// maximum of 100.
				progressDialog.setProgress(task.percent);
			// download finished
			} else if (task.state == 103) {
				// The downloaded path replaces filePath before installApk runs; otherwise
				// installApk would fall back to the default name built from the push id.
				progressDialog.dismiss();
				pendingPush.filePath = task.filePath;
				installApk(pendingPush);
			// download failed
			} else if (task.state == -2) {
				// A failure clears pendingPush but leaves killOnExit unchanged and makes no
				// listener callback.
				progressDialog.dismiss();
				pendingPush = null;
				Toast.makeText(mContext, AnalyticsTracker.getResourceId(mContext, "string", "download_failed"), Toast.LENGTH_LONG).show();
			}
		}
		return retVal;
	}
	/**
	 * Each dialog field is nulled only if that dialog was showing; a hidden dialog keeps its
	 * reference.
	 */
	public final void exit() {
		if (this.startMsgReceiver != null) {
			this.mContext.unregisterReceiver(this.startMsgReceiver);
			this.startMsgReceiver = null;
		}
		if (this.packageInstallReceiver != null) {
			this.mContext.unregisterReceiver(this.packageInstallReceiver);
			this.packageInstallReceiver = null;
		}
		if (this.promptDialog != null && this.promptDialog.isShowing()) {
			this.promptDialog.dismiss();
			this.promptDialog = null;
		}
		if (this.cancelDialog != null && this.cancelDialog.isShowing()) {
			this.cancelDialog.dismiss();
			this.cancelDialog = null;
		}
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
	/**
	 * Hands a valid APK to the system installer through a VIEW intent with the package-archive
	 * MIME type. The intent is started as a new task because mContext need not be an Activity. A
	 * missing or invalid file is deleted and the download restarts.
	 */
	public final void installApk(final PushData data) {
		if (data == null) {
			Log.e("UpdateManager", "WHY PUSH DATA IS NULL BEFORE INSTALLATION");
		} else if (this.mContext == null) {
			Log.e("UpdateManager", "WHY CONTEXT IS NULL?");
		} else {
			Logger.logVerbose("UpdateManager", "PREPARE TO INSTALL APK: " + data.filePath);
			// A path that is null or shorter than three characters is replaced by filesDir plus
			// the push id plus ".apk"; for example, id 42 gives filesDir + "42.apk".
			if (data.filePath == null || data.filePath.length() < 3) {
				data.filePath = new File(PushData.filesDir + data.id + ".apk").getAbsolutePath();
			}
			final File localFile = new File(data.filePath);
			if (localFile.exists() && PushPkgUnit.isApkValid(data, localFile)) {
				Logger.logError("UpdateManager", "PREPARE INTSLL APK: " + localFile.getAbsolutePath());
				AnalyticsTracker.getInstance("UA-00000000-0")
				.sendEventWithValue(this.mContext, "active_push_sdk_install", "MID: " + data.id, 0L);
				// Type 4 and type 5 pushes send one more event naming this app's own package.
				if (data.type == 4) {
					AnalyticsTracker.getInstance("UA-00000000-0")
					.sendEventWithValue(this.mContext, "active_push_install_update", this.mContext.getPackageName(), 0L);
				} else if (data.type == 5) {
					AnalyticsTracker.getInstance("UA-00000000-0")
					.sendEventWithValue(this.mContext, "active_push_sdk_install", this.mContext.getPackageName(), 0L);
				}
				this.installingPush = data;
				final Uri localUri = Uri.fromFile(localFile);
				final Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.mContext.startActivity(localIntent);
			} else {
				Logger.logError("UpdateManager", "APK FILE PATH INVALID: " + data.filePath);
				// startDownload keeps the existing killOnExit when data is already pendingPush. So
				// false takes effect only for a different push, or when a showing progress dialog
				// was just closed.
				localFile.delete();
				this.startDownload(data, false);
			}
		}
	}
	/**
	 * Strips the package: scheme from the broadcast data by keeping the part after the last ':',
	 * so "package:com.example.app" yields "com.example.app". For an added package of three or more
	 * characters, the stored push data is removed and an install event is sent; a removed package
	 * only sends an event. Nothing happens when mContext or pushManager is null.
	 */
	class PackageInstallReceiver extends BroadcastReceiver {
		private UpdateManager manager;
		PackageInstallReceiver() {
			this.manager = UpdateManager.this;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (this.manager.mContext != null && this.manager.pushManager != null) {
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					String pkgName = intent.getDataString();
					String[] nameArr = pkgName.split("\\:");
					if (nameArr != null && nameArr.length > 0) {
						pkgName = nameArr[nameArr.length - 1];
					}
					if (pkgName != null && pkgName.length() >= 3) {
						this.manager.pushManager.removePackageData(pkgName);
						AnalyticsTracker.getInstance("UA-00000000-0")
						.sendEventWithValue(this.manager.mContext, "active_push_sdk_install_comp", pkgName, 0L);
					}
				} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					String pkgName = intent.getDataString();
					String[] nameArr = pkgName.split("\\:");
					if (nameArr != null && nameArr.length > 0) {
						pkgName = nameArr[nameArr.length - 1];
					}
					AnalyticsTracker.getInstance("UA-00000000-0")
					.sendEventWithValue(this.manager.mContext, "active_push_sdk_uninstall", pkgName, 0L);
				}
			}
		}
	}
	/**
	 * Acts only on notification broadcasts whose package extra names this app and that carry a
	 * data bundle. The bundle becomes PushData, and pushManager.checkData must return zero or
	 * more. A push whose APK already checks out is installed directly; otherwise a download dialog
	 * opens with killOnExit true. Pushes other than types 4 and 5 are removed from the store once
	 * handled, while those two types stay stored.
	 */
	class StartMsgReceiver extends BroadcastReceiver {
		private UpdateManager manager;
		StartMsgReceiver() {
			this.manager = UpdateManager.this;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("com.brisato.push.notification")) {
				Bundle extra = intent.getBundleExtra("data");
				final String targetPkg = intent.getStringExtra("package");
				Log.i("UpdateManager", "REQ START MSG: " + targetPkg);
				if (targetPkg != null) {
					if (!TextUtils.equals(targetPkg, this.manager.mContext.getPackageName())) {
						Log.w("UpdateManager", "NOT SELF SERVICE MSG: " + targetPkg);
					} else if (extra != null) {
						PushData pushData = new PushData(extra);
						Log.e("UpdateManager", "start push data: " + pushData);
						int checkRet = this.manager.pushManager.checkData(pushData, targetPkg);
						if (checkRet >= 0) {
							if (PushPkgUnit.checkApk(pushData)) {
								Logger.logError("UpdateManager", "prepare install apk");
								this.manager.installApk(pushData);
							} else {
								Logger.logError("UpdateManager", "prepare download apk");
								this.manager.startDownload(pushData, true);
							}
							if (pushData.type != 5 && pushData.type != 4) {
								this.manager.pushManager.removePushData(pushData.id, false);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Runs when Yes is chosen in the cancel confirmation. Unlike the prompt's cancel handler, it
	 * also dismisses and drops the progress dialog, then notifies the listener and resets
	 * pendingPush and killOnExit in the same way.
	 */
	static final class CancelDownloadListener implements DialogInterface.OnClickListener {
		private UpdateManager manager;
		CancelDownloadListener(UpdateManager manager) {
			this.manager = manager;
		}
		public final void onClick(DialogInterface dialog, final int which) {
			dialog.dismiss();
			if (this.manager.progressDialog != null) {
				this.manager.progressDialog.dismiss();
				this.manager.progressDialog = null;
			}
			this.manager.listener.onDownloadCancelled(this.manager.pendingPush);
			if (this.manager.pendingPush != null && this.manager.pendingPush.type == 5 && !this.manager.killOnExit) {
				Process.killProcess(Process.myPid());
			}
			this.manager.pendingPush = null;
			this.manager.killOnExit = true;
		}
	}
	/**
	 * Only closes the dialog; the download and the shared state stay as they were.
	 */
	static final class DismissListener implements DialogInterface.OnClickListener {
		DismissListener() {
		}
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	/**
	 * Routes Enter or D-pad center to the confirm listener and Back to the cancel listener, on
	 * key-down only, passing 0 as the button id. It returns true for every key, so key-up events
	 * and all other keys are swallowed as well.
	 */
	static final class ConfirmCancelKeyListener implements DialogInterface.OnKeyListener {
		private final DialogInterface.OnClickListener confirmListener;
		private final DialogInterface.OnClickListener cancelListener;
		ConfirmCancelKeyListener(final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
			this.confirmListener = confirmListener;
			this.cancelListener = cancelListener;
		}
		@Override
		public final boolean onKey(final DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					confirmListener.onClick(dialog, 0);
				}
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					cancelListener.onClick(dialog, 0);
				}
			}
			return true;
		}
	}
}
