/*
 * Serves the client-side recommendation and update calls by combining three parts: a
 * PushServiceClient bound to PushService, a local PushDataInfoManager cache and an UpdateManager.
 * The constructor prepares storage folders, loads the cache, resolves a device id for analytics
 * and reads an optional debug flag. initialize then starts and binds the service, and each
 * connection change runs checkUpdate and, unless an update dialog is showing, may show the
 * recommendation image. Recommendation data comes from the service, while update checks read the
 * local cache. Most methods that use serviceManager skip their work while it is null, which holds
 * before initialize and after exit.
 */
package com.brisato.push.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.brisato.analytics.AnalyticsTracker;
import com.brisato.common.AppUtils;
import com.brisato.common.Config;
import com.brisato.common.Logger;
import com.brisato.core.service.manager.ConnectionListener;
import com.brisato.network.download.DownloadFileTask;

import java.io.File;
import java.util.List;

final class RecomdServiceImpl implements BrisatoRecomdService , UpdateListener, DownloadCallback {
	private PushServiceClient serviceManager;
	private PushDataInfoManager pushStore;
	/**
	 * The connection listener reads its dialogs to decide whether to show the image; exit sets it
	 * to null.
	 */
	UpdateManager updateManager;
	
	private Context mContext;
	private Config userConfig;
	/**
	 * initialize forwards it to PushService only when it is positive.
	 */
	private int iconResId = -1;
	private String clientId;
	/**
	 * When false, checkUpdate still shows the dialog for type 5 data.
	 */
	private boolean autoCheckUpdate = true;
	boolean autoRecomdImg = true;

	RecomdServiceImpl(Context context) {
		new Handler();
		mContext = context;
		// This must run before anything builds image or file paths, because PushData reads its
		// static folders at call time.
		PushData.initStorageDirs(mContext);
		pushStore = new PushDataInfoManager(mContext);
		pushStore.loadUnits();
		// UpdateManager receives this object and the same pushStore, so both work on one cache.
		updateManager = new UpdateManager(context, this, pushStore, false);
		userConfig = Config.getInstance(mContext);
		// clientId is still null here, so this branch always runs during construction; an empty
		// string marks that UdidManager was not ready after sync.
		if (clientId == null || clientId.equals("")) {
			UdidManager.sync(mContext);
			if (UdidManager.isInitialized()) {
				clientId = UdidManager.getUdid();	
				AnalyticsTracker.getInstance("UA-XXXXXXXX-X").userId = clientId;
				if (userConfig != null) {
					// The analytics app name joins package and version code with a colon, for
					// example "x.y.game:12".
					AnalyticsTracker.getInstance("UA-XXXXXXXX-X").appName = mContext.getPackageName() + ":" + AppUtils.getAppVersionCode(mContext);
					AnalyticsTracker.getInstance("UA-XXXXXXXX-X").channelCode = userConfig.channelCode;
				}
			} else {
				clientId = "";
			}
		}
		
		String pkg = mContext.getPackageName();
    	// getIdentifier returns 0 when the host app defines no bool named "debug", and the logger
    	// setting is then left unchanged.
    	int resId = mContext.getResources().getIdentifier("debug", "bool", pkg);
    	if (resId > 0) {
    		Logger.debugEnabled = context.getResources().getBoolean(resId);
    		Logger.logVerbose("BRISATO RECOMD", "enable dubug mode: " + Logger.debugEnabled);
    	}
	}

	/**
	 * 告诉服务进程已经处理
	 * 
	 * @param dataId
	 * @param packageName
	 */
	private void notifyHandled(int dataId, String packageName) {
		// The service copy is deleted first, then the local cached copy; each step is skipped when
		// its holder is null.
		if (serviceManager != null) {
			serviceManager.deleteData(dataId, true, packageName);
		}
		if (pushStore != null) {
			pushStore.removePushData(dataId, true);
		}
	}

	/**
	 * 从缓存中获取一条待处理的push数据
	 * 
	 * @param pkg
	 */
	private PushData getPendingPushData(String pkg) {
		// The pkg argument is not used. The first cached entry is returned only when checkData
		// rates it above zero; otherwise the result is null.
		PushData data = pushStore.getFirstPushData(null);
		if (data == null ||  pushStore.checkData(data, null) <= 0) return null;
		return data;
	}

	@Override
	public void exit() {
		if (updateManager != null) {
			// Updates are shut down first, then the client is detached and unbound, and finally
			// the stop event is reported.
			updateManager.exit();
			updateManager = null;
		}
		
		if (serviceManager != null) {
			serviceManager.setConnectionListener(null); // a connection still pending finds no listener
			serviceManager.unbind();
			serviceManager = null;
		}
		AnalyticsTracker.getInstance("UA-XXXXXXXX-X").sendEventWithValue(mContext, "active_push_sdk_game_stop", mContext.getPackageName(), 0);
	}

	@Override
	public PushData getAvailablePushData(String pkg) {
		if (serviceManager != null) {
			// Only the first entry of the service list is returned; an unbound service or an empty
			// list gives null.
			List<PushData> list = serviceManager.fetchPushData(pkg);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

	@Override
	public void handlePushData(int dataId, boolean startClientAction) {
		handlePushData(dataId, startClientAction, null);
	}

	@Override
	public void handlePushData(int dataId, boolean startClientAction, String packageName) {
		// With startClientAction, type 1 data opens its url and is marked handled, while other
		// types are broadcast and stay stored. Without startClientAction, the data is only marked
		// handled.
		if (serviceManager != null && userConfig != null) {
			PushData pushData = serviceManager.getPushData(dataId, packageName);
			if (pushData != null && startClientAction) {
				if (pushData.type == 1) {
					// A url of five characters or fewer is skipped, but the data is still marked
					// handled.
					if (pushData.url != null && pushData.url.length() > 5) {
						Uri uri = Uri.parse(pushData.url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// NEW_TASK is required because mContext need not be an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					notifyHandled(dataId, packageName);
				} else {
					Intent intent = new Intent("com.brisato.push.notification");
					// The receiver gets the getBundle fields plus the sender's package name.
					intent.putExtra("data", pushData.getBundle());
					intent.putExtra("package", mContext.getPackageName());
					mContext.sendBroadcast(intent);
				}
			} else if (pushData != null) {
				notifyHandled(dataId, packageName);
			}
		}
	}

	@Override
	public void initialize() {
		Intent startService = new Intent(mContext, PushService.class);
		if (iconResId > 0) {
			startService.putExtra("iconResId", iconResId);
		}
		mContext.startService(startService);
		AnalyticsTracker.getInstance("UA-XXXXXXXX-X").sendEventWithValue(mContext, "active_push_sdk_game_start", mContext.getPackageName(), 0);
		// The listener and connection listener are attached before bind, so the connection
		// callback finds them.
		serviceManager = new PushServiceClient(mContext);
		serviceManager.setListener(this);
		final RecomdServiceImpl service = this;
		serviceManager.setConnectionListener(new ConnectionListener() {
			
			@Override
			public void onConnectionChanged(boolean connected) {
				// This runs on every change, whether connected or not.
				service.checkUpdate();
				if (service.autoRecomdImg && service.updateManager != null) {
					UpdateManager manager = service.updateManager;
					// only show the recommendation image while no update dialog is visible
					boolean dialogShowing = manager.promptDialog != null && manager.promptDialog.isShowing()
							|| manager.progressDialog != null && manager.progressDialog.isShowing();
					if (!dialogShowing) {
						service.showRecomdImg();
					}
				}
			}
		});
		serviceManager.bind();
	}
	
	@Override
	public void initialize(final boolean autoShowRecomdImg) {
		// The flag is set before initialize, so the first connection already respects it.
		this.autoRecomdImg = autoShowRecomdImg;
		initialize();
	}

	@Override
	public void installUpdate() {
		// The first pending cached entry is installed whatever its type.
		PushData data = getPendingPushData(null);
		if (data == null) {
			Log.e("BrisatoPush", "WHY PUSH DATA IS NULL? PLEASE CHECK UPDATE AGAIN!");
		} else {
			if (updateManager == null) {
				Log.e("BrisatoPush", "BRISATO PUSH INTERNAL EXCEPTION: UPDATE MANAGER IS NULL!");
			} else {
				updateManager.installApk(data);
			}
		}
	}

	@Override
	public boolean isExistRecomdImg() {
		return mContext != null && getAvailablePushData(mContext.getPackageName()) != null;
	}

	@Override
	public boolean isExistUpdate() {
		// A bound service is required, but the test itself uses the local cache, as
		// getPendingPushData does.
		if (serviceManager == null) return false;
		PushData data = pushStore.getFirstPushData(null);
		if (data == null) return false;
		if (pushStore.checkData(data, null) <= 0) return false;
		return true;
	}

	@Override
	public boolean isExistUpdateForce() {
		// Unlike isExistUpdate, no bound service is needed; the result is true only for pending
		// type 5 data.
		PushData data = pushStore.getFirstPushData(null);
		if (data == null) return false;
		if (pushStore.checkData(data, null) <= 0) return false;
		if (data.type != 5) return false;
		return true;
	}

	@Override
	public void pause() {
		if (serviceManager != null) {
			// Client callbacks stop reaching this object until resume attaches it again.
			serviceManager.setListener(null);
		}
	}

	@Override
	public void removeCheckUnit(String pkg) {
		if (serviceManager != null) {
			serviceManager.clearPackageData(pkg);
		}
	}

	@Override
	public void resume() {
		if (serviceManager != null) {
			serviceManager.setListener(this);
		}
		// If an install was in progress, its downloaded file is deleted when it still exists; the
		// cache is then reloaded.
		if (updateManager.installingPush != null && new File(updateManager.installingPush.filePath).exists()) {
			new File(updateManager.installingPush.filePath).delete();
		}
		if (pushStore != null) {
			pushStore.loadUnits();
		}
	}


	@Override
	public void setAutoCheckUpdate(boolean autoCheckUpdate) {
		this.autoCheckUpdate = autoCheckUpdate;
	}
	
	@Override
	public void setAutoRecomdImg(boolean autoShow) {
		this.autoRecomdImg = autoShow;
	}

	@Override
	public void setChannelCode(String code) {
		if (serviceManager != null) {
			// The channel, icon and version settings go to the service under the keys "channel",
			// "icon" and "class".
			serviceManager.setConfigValue("channel", code);
		}
	}

	@Override
	public void setIconResource(int resid) {
		if (resid > 0) {
			try {
				// getDrawable throws for an id that does not resolve; the catch means only
				// existing drawables are sent.
				Drawable dra = mContext.getResources().getDrawable(resid);
				if (dra != null && mContext != null && serviceManager != null) {
					serviceManager.setConfigValue("icon", resid + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("Brisato Push", "res id < 0 ?");
		}
	}

	@Override
	public void setVersionId(int id) {
		if (serviceManager != null) {
			serviceManager.setConfigValue("class", id + "");
		}
	}

	@Override
	public void showRecomdImg() {
		if (mContext == null) return;
		PushData data = getAvailablePushData(mContext.getPackageName());
		if (data == null) return;
		long id = data.id;
		String imagePath = data.getBigImagePath();
		// The image is shown once per entry. hasDisplay is set and pushed to the service before
		// the activity starts, so later connection changes skip it. A non-Activity context shows
		// nothing.
		if (id >= 0 && imagePath != null && !data.hasDisplay) {
			if (mContext != null && mContext instanceof Activity){
				Logger.logVerbose("BRISATO RECOMD", "START DISPLAY RECOMD IMG");
				data.hasDisplay = true;
				serviceManager.updateData(data, null);
				Intent i = new Intent(mContext, BrisatoRecomdActivity.class);
				i.putExtra("pushId", id);
				i.putExtra("picName", imagePath);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		}
	}

	@Override
	public void showRecomdUI() {
		if (mContext != null) {
			Intent i = new Intent(mContext, MoreGamesActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The analytics event is sent before the more-games screen opens.
			AnalyticsTracker.getInstance("UA-XXXXXXXX-X").sendEventWithValue(mContext, "active_push_sdk_show_more", mContext.getPackageName(), 0);
			mContext.startActivity(i);
		}
	}
	
	final void checkUpdate() {
		// With autoCheckUpdate off, type 4 pending data shows nothing and type 5 still shows the
		// dialog.
		PushData data = getPendingPushData(null);
		if (autoCheckUpdate && data != null) {
			updateManager.showUpdateDialog(data, false);
		} else if (data != null && data.type == 5) {
			updateManager.showUpdateDialog(data, false);
		}
	}

	@Override
	public void syncCheckComponent(List<PushItem> list) {
		if (serviceManager != null && mContext != null) {
			String pkg = mContext.getPackageName();
			// Units are pushed only when the host package starts with the fixed prefix; other
			// hosts ignore the list.
			if (pkg.startsWith("com.brisato")) {
				serviceManager.updateUnits(list);	
			}
		}
	}

	@Override
	public void startCheckPushData(String pkg) {
		if (serviceManager != null) {
			serviceManager.startCheckPushData(pkg);
		}
	}
	
	@Override
	public void onDownloadResult(int status, DownloadFileTask task) {
		// Status 3 is the only status acted on; the task is passed to UpdateManager.
		if (status == 3 && updateManager != null) {
			Logger.logError("Reco", "imple rev download processed: \n" + task);
			updateManager.handleDownloadEvent(task);
		}
	}

	@Override
	public void onDownloadStarted(final PushData pushData) {
		// The download is marked received under the host package; without an enabled service it is
		// only logged.
		if (serviceManager != null && serviceManager.isServiceEnable()) {
			serviceManager.markReceived(pushData, mContext.getPackageName());
		} else {
			Log.e("MSG", "Push service manager is invalid");
		}
	}

	@Override
	public void onDownloadCancelled(PushData pushData) {
		// The cancel is reported to the service as a stop, and nothing happens when the service is
		// unavailable.
		if (serviceManager != null && serviceManager.isServiceEnable()) {
			serviceManager.stopPushData(pushData, mContext.getPackageName());	
		}
	}
}
