package com.brisato.push.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brisato.analytics.AnalyticsTracker;
import com.brisato.common.AppUtils;
import com.brisato.common.Config;
import com.brisato.common.Logger;
import com.brisato.core.service.manager.CmdBinder;
import com.brisato.core.service.manager.CmdMessage;
import com.brisato.core.service.manager.CmdService;
import com.brisato.network.NetworkTask;
import com.brisato.network.TaskListener;
import com.brisato.network.TaskMarker;
import com.brisato.network.download.DownloadFileTask;
import com.brisato.network.download.DownloadListener;
import com.brisato.network.download.MultiDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends CmdService implements DownloadListener, TaskMarker, TaskListener, UpdateListener {
    private static boolean DEBUG = false;
    private static long checkInterval = 1000 * 60 * 30;
    private static long listCheckInterval = checkInterval / 10;
    static long updateDisplayTime = 1000l * 60 * 60 * 12;

    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0x0400:
                checkAllPackages();
                break;
            }
        }
    };

    private String TAG = "PushService";

    private String userId = null;

    private long lastSyncId = -1;
    private long lastCheckTime = 0;

    PushRequest networkManager;

    private PushUrlProvider urlProvider;

    private Config deviceInfo;

    private int smallIconRes = -1;

    PushDataInfoManager dataStore;

    private void initAnalytics() {
        if (userId == null || userId.equals("")) {

            UdidManager.sync(this);

            if (UdidManager.isInitialized()) {
                userId = UdidManager.getUdid();
                AnalyticsTracker.getInstance("UA-00000000-0").userId = userId;
                if (deviceInfo != null) {
                    AnalyticsTracker.getInstance("UA-00000000-0").appName = getPackageName() + ":"
                            + AppUtils.getAppVersionCode(this);
                    AnalyticsTracker.getInstance("UA-00000000-0").channelCode = deviceInfo.channelCode;
                }
            } else {
                userId = "";
            }
        }
    }

    private void applySmallIcon(int iconRes) {
        try {
            if (iconRes > 0 && getResources().getDrawable(iconRes) != null) {
                smallIconRes = iconRes;
                if (dataStore != null) {
                    dataStore.setAppIconId(smallIconRes, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchPushData(PushData data, String pkg) {
        if (data != null) {
            Logger.logVerbose(TAG, "CEHCK PUSH DATA: " + data);
            boolean folderSuccess = true;
            File imgDir = new File(PushData.imgDir);
            if (!imgDir.exists()) {
                if (!imgDir.mkdirs()) {
                    Log.e(TAG, "CANNOT CRAEATE FOLDER: " + PushData.imgDir);
                    folderSuccess = false;
                }
            }
            if (folderSuccess) {
                imgDir = new File(PushData.filesDir);
                if (!imgDir.exists()) {
                    if (!imgDir.mkdirs()) {
                        Log.e(TAG, "CANNOT CRAEATE FOLDER: " + PushData.filesDir);
                        folderSuccess = false;
                    }
                }
            }

            if (folderSuccess) {
                if (data.imgId > 0) {
                    File file = new File(PushData.imgDir + data.imgId + ".png");
                    if (!file.exists() || data.resUpdate) {
                        Logger.logVerbose(TAG, "img download: " + file.exists() + " " + data.resUpdate);
                        DownloadFileTask downloadImage = new DownloadFileTask(2, urlProvider.getUrl(2) + "?imgid=" + data.imgId
                                , PushData.imgDir, data.imgId + ".png", 0, data.md5Img);
                        downloadImage.attach = data;
                        downloadImage.token = data.getImageKey(false);
                        downloadImage.addParam("belongpkg", pkg);
                        networkManager.addTask(downloadImage, false);
                    }
                }

                if (data.bigImgId > 0) {
                    File file = new File(PushData.bigImgDir + data.bigImgId + ".png");
                    if (!file.exists() || data.resUpdate) {
                        Logger.logVerbose(TAG, "big img download: " + file.exists() + " " + data.resUpdate);
                        DownloadFileTask downloadBigImage = new DownloadFileTask(4, urlProvider.getUrl(4) + "?imgid=" + data.bigImgId
                                , PushData.bigImgDir, data.bigImgId + ".png", 0, data.md5ImgBig);
                        downloadBigImage.attach = data;
                        downloadBigImage.token = data.getImageKey(true);
                        downloadBigImage.addParam("belongpkg", pkg);
                        networkManager.addTask(downloadBigImage, false);
                    }
                }

                if ((data.type == 3 || data.type == 4
                 || data.type == 5)
                 && PushRequest.isWifiOrEthernetConnected(this)) {
                  if (data.type == 4
                          || data.type == 5) {
                      if (dataStore != null && dataStore.checkData(data, pkg) < 0) {
                          dataStore.removePushData(data.id, true);
                          return;
                      }
                  }
                  File file = new File(PushData.filesDir + data.id + ".apk");
                  if (!file.exists()) {
                      MultiDownloadTask downloadPushApk = new MultiDownloadTask(3, data.url, PushData.filesDir, data.id + ".apk", 0, data.md5File);
                      downloadPushApk.attach = new PushData(data);
                      downloadPushApk.token = data.getDownloadKey();
                      downloadPushApk.addParam("belongpkg", pkg);
                      networkManager.addTask(downloadPushApk, false);
                  }
            }
            }
            handlePushByType(data, pkg);
        }
    }

    private void handlePushByType(PushData data, String pkg) {
        switch (data.type) {
        case 1:
            if (PushPkgUnit.hasImage(data)) {
                showNotification(data, pkg);
            }
            break;
        case 2:
            if (PushPkgUnit.hasImage(data) && !networkManager.isTaskRunning(data.getDownloadKey())) {
                showNotification(data, pkg);
            } else {
                Logger.logError(TAG, "check img: " + PushPkgUnit.hasImage(data) + " is download: " + networkManager.isTaskRunning("download:" + data.id));
            }
            break;
        case 3:
            if (PushPkgUnit.hasImage(data) && PushPkgUnit.checkApk(data)) {
                showNotification(data, pkg);
            }
            break;
        case 4:
            if (PushPkgUnit.hasImage(data) && !networkManager.isTaskRunning(data.getDownloadKey())) {
                showNotification(data, pkg);
            }
            break;
        case 5:
            if (PushPkgUnit.hasImage(data) && !networkManager.isTaskRunning(data.getDownloadKey())) {
                showNotification(data, pkg);
            }
            break;
        }
    }

    private void queueOrDownload(PushData data) {
        if (networkManager != null && updateManager != null) {
            if (data == null) {
                Log.e(TAG, "Push data is null");
                return;
            }
            if (!networkManager.isTaskRunning(data.getDownloadKey())) {
                Logger.logError(TAG, "NO DOWNLOADING TASK, STOP IT PENDING AND ADD TO DOWNLOAD LIST");
                File apkFile = new File(PushData.filesDir + data.id + ".apk");
                if (!apkFile.exists()) {
                    networkManager.cancelPush(data);
                    MultiDownloadTask downloadPushApk = new MultiDownloadTask(3, data.url, PushData.filesDir, data.id + ".apk", 0, data.md5File);
                    downloadPushApk.attach = new PushData(data);
                    downloadPushApk.token = data.getDownloadKey();
                    downloadPushApk.addParam("belongpkg", getPackageName());
                    networkManager.submitDownload(downloadPushApk);
                } else {
                    updateManager.installApk(data);
                }
            } else {
                Logger.logError(TAG, "EXIST DOWNLOADING TASK, SKIP");
            }
        } else {
            Log.e(TAG, "manager is null！");
        }
    }

    private NotificationManager notificationManager;

    private void showNotification(PushData data, String pkg) {
        Logger.logVerbose(TAG, "Prepare generate notification: " + data);
        if (pkg == null) {
            pkg = getPackageName();
        }
        if (dataStore.checkData(data, pkg) >= 0
                && dataStore.shouldGenerateUpdate(data, pkg) >= 0) {
            if (data.bigImgId > 0) {
                Logger.logVerbose(TAG, "NOT GEN NOTIFICATION DUE TO BIG IMG");
                return;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(data.title).setSmallIcon(smallIconRes)
                    .setContentText(data.content)
                    .setAutoCancel(true);
            if (data.imgId > 0) {
                File imageFile = new File(PushData.imgDir + data.imgId + ".png");
                if (imageFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    options.inSampleSize = 0;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (bitmap == null) {
                        imageFile.delete();
                    } else {
                        builder.setLargeIcon(bitmap);
                    }
                }
            }
            PendingIntent resultPendingIntent = null;
            int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            if (data.type == 1) {
                if (data.url != null && data.url.length() > 5) {
                    Uri uri = Uri.parse(data.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", pkg);
                    resultPendingIntent = PendingIntent.getActivity(
                            this,
                            requestCode,
                            intent, 0
                    );
                } else {
                    String params = data.params;
                    if (params != null && params.length() > 3) {
                        params = params.toLowerCase();
                        if (params.startsWith("gameid=") && params.length() > ("gameid=").length()) {
                            String gameId = params.substring(("gameid=").length());
                            long gid = -1;
                            try {
                                gid = Long.parseLong(gameId);
                            } catch (Exception e) {

                            }
                            if (gid > 0) {
                                Intent intent = new Intent("com.brisato.ui.gamedetail");
                                if (getPackageManager().queryIntentActivities(intent,
                                        1).size() > 0) {
                                    intent.putExtra("gameid", gid);
                                    intent.putExtra("isFromAD", true);
                                    intent.putExtra("push", true);
                                    intent.putExtra("package", pkg);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    resultPendingIntent = PendingIntent.getActivity(
                                            this,
                                            requestCode,
                                            intent, 0
                                    );
                                }
                            }
                        }
                    }
                    if (resultPendingIntent == null) {
                        try {
                            String dispName = getPackageManager().getPackageInfo(pkg, 0).applicationInfo.packageName;
                            Intent intent = getPackageManager().getLaunchIntentForPackage(dispName);
                            if (intent != null) {
                                intent.putExtra("package", pkg);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                resultPendingIntent = PendingIntent.getActivity(
                                        this,
                                        requestCode,
                                        intent, 0
                                );
                            }
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                    }
                }
            } else {
                Intent intent = new Intent("com.brisato.push.notification");
                intent.putExtra("data", data.getBundle());
                intent.putExtra("package", pkg);
                resultPendingIntent = PendingIntent.getBroadcast(
                        this,
                        requestCode,
                        intent, 0);
            }
            if (data.type != 5 && data.type != 4) {
                dataStore.removePushData(data.id, false);
            }
            if (resultPendingIntent == null) {
                dataStore.removePushData(data.id, true);
            } else {
                builder.setContentIntent(resultPendingIntent);
                notificationManager.cancel((int) (1024 + data.id));
                notificationManager.notify((int) (1024 + data.id), builder.build());
            }
        }
    }

    private void checkMessagesFor(String pkg) {
        if (mHandler != null) {
            mHandler.removeMessages(0x0400);
            if (AppUtils.isDaytime(8, 23) || DEBUG) {
                if (System.currentTimeMillis() - lastCheckTime > 10000) {
                    initAnalytics();
                    PushPkgUnit pm = dataStore.getUnit(pkg);
                    if (pm == null) return;
                    AnalyticsTracker.getInstance("UA-00000000-0").sendEvent(this, "push_check_msg",
                            getPackageName());
                    networkManager.sendDailyRequest(userId, pm.isNewDay(), pm.packageName, null, pm.getVersionId(),
                            pm.getChannelCode(), pm.getApkCode());
                    lastCheckTime = System.currentTimeMillis();
                    Logger.logVerbose(TAG, "check all push data");

                    processPendingFor(pkg);
                }
                mHandler.sendEmptyMessageDelayed(0x0400, checkInterval);
            } else {
                Logger.logWarn(TAG, "Current time is not in 8AM to 10PM, don't check push message");
            }
        }
    }

    private void processPendingFor(String pkg) {
        dataStore.refreshUnit(pkg);
        dataStore.cleanExpiredFiles(pkg);
        List<PushData> list = dataStore.getPushDataList(pkg);
        for (PushData info : list) {
            dispatchPushData(info, pkg);
        }
    }

    public final void checkAllPackages() {
        if (mHandler != null) {
            mHandler.removeMessages(0x0400);
            if (AppUtils.isDaytime(8, 23) || DEBUG) {
                long current = System.currentTimeMillis();
                long interval = listCheckInterval;
                List<PushPkgUnit> pmList = dataStore.getUnits();
                if (pmList.size() == 1) {
                    interval = 10000;
                }
                if (current - lastCheckTime > interval) {
                    initAnalytics();
                    for (PushPkgUnit pm : pmList) {
                        if (pm != null) {
                            AnalyticsTracker.getInstance("UA-00000000-0").sendEvent(this, "push_check_msg",
                                    getPackageName());
                            networkManager.sendDailyRequest(userId, pm.isNewDay(), pm.packageName, null, pm.getVersionId(),
                                    pm.getChannelCode(), pm.getApkCode());

                            processPendingFor(pm.packageName);
                        }
                    }
                    lastCheckTime = System.currentTimeMillis();
                    Logger.logVerbose(TAG, "check all push data");
                }
                mHandler.sendEmptyMessageDelayed(0x0400, checkInterval);
            } else {
                Logger.logWarn(TAG, "Current time is not in 8AM to 10PM, don't check push message");
            }
        }
    }

    @Override
    public final void onTaskUpdate(int type, int state, DownloadFileTask task) {
        if (type == 3 || type == 2) {
            if (task != null) {
                CmdMessage msg = new CmdMessage(2);
                msg.setData(task.getBundle());
                dispatch(msg);
            }
            if (type == 3) {
                if (updateManager.handleDownloadEvent(task)) {
                    return;
                }
            }
            if (state == 103) {
                if (task.attach != null) {
                    Logger.logVerbose(TAG, "DOWNLOAD FILE SUCCESS: " + task + "\n" + task.attach);
                    AnalyticsTracker.getInstance("UA-00000000-0")
                            .sendEvent(this, "active_push_download_apk",
                                    ((PushData)task.attach).id + "");
                    handlePushByType((PushData)task.attach, task.getParam("belongpkg"));
                }
            } else if (state == -3) {
                Logger.logError(TAG, "DOWNLOAD FILE NO PASS VERIFY: " + task + "\n" + task.attach);
                if (task.attach != null) {
                    PushData att = dataStore.findPushData(((PushData)task.attach).id);
                    if (att != null && !((PushData)task.attach).retried) {
                        if (mHandler != null) {
                            mHandler.postDelayed(new DownloadRetryTask(task, att), 5000);
                        }
                        att.retried = true;
                    }
                }
            }
        }
    }

    // Queues a download again after its file failed verification.
    final class DownloadRetryTask implements Runnable {
        private DownloadFileTask task;
        private PushService service = PushService.this;
        private boolean multiDownload = false;

        public DownloadRetryTask(DownloadFileTask fileTask, PushData attachData) {
            if (fileTask instanceof DownloadFileTask) {
                task = new DownloadFileTask(fileTask);
                multiDownload = false;
            } else if (fileTask instanceof MultiDownloadTask) {
                task = new MultiDownloadTask((MultiDownloadTask) fileTask);
                multiDownload = true;
            }
            attachData = new PushData(attachData);
            attachData.retried = true;
            task.attach = attachData;
        }

        @Override
        public final void run() {
            if (task.token == null || !task.token.startsWith("download")
                    || PushRequest.isWifiOrEthernetConnected(service)) {
                if (multiDownload) {
                    service.networkManager.submitDownload(task);
                } else {
                    service.networkManager.addTask(task, false);
                }
            }
        }
    }

    @Override
    public final void onProgress(int type, int operationState, NetworkTask task) {
        if (task != null) {
            if (type == 0) {
                if (operationState == 0) {
                    try {
                        lastSyncId = Long.parseLong(task.getWebContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (lastSyncId > 0) {
                        String pkg = (String) task.attach;
                        if (pkg != null) {
                            PushPkgUnit pm = dataStore.getUnit(pkg);
                            if (pm != null) {
                                if (task.getParam("dayfirstreq") != null
                                        && task.getParam("dayfirstreq").equals("1")) {
                                    pm.prefs.putLong("last_first_day", System.currentTimeMillis());
                                }
                                if (lastSyncId > pm.getServerTime()) {
                                    if (networkManager != null) {
                                        initAnalytics();
                                        if (pm != null) {
                                            networkManager.reportMessage(userId, pm.getServerTime(),
                                                    null, pm.getVersionId(),
                                                    pm.getChannelCode(), pm.packageName,
                                                    pm.getApkCode());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (type == 1) {
                if (operationState == 0) {
                    String pkg = (String) task.attach;
                    if (pkg != null) {
                        AnalyticsTracker.getInstance("UA-00000000-0").sendEvent(this, "push_get_msg",
                                pkg);
                        String result = task.getWebContent();
                        if (result != null && result.length() != 0) {
                            PushPkgUnit pm = dataStore.getUnit(pkg);
                            if (pm != null) {
                                try {
                                    JSONObject jobject = new JSONObject(result);
                                    int count = jobject.optInt("msgCount");
                                    if (count == 0) {
                                        pm.setServerTime(lastSyncId);
                                    } else {
                                        JSONArray jArray = jobject.getJSONArray("msgList");
                                        if (jArray != null && jArray.length() != 0) {
                                            for (int i = 0; i < jArray.length(); i++) {
                                                JSONObject jsonObject = jArray.getJSONObject(i);
                                                String content = jsonObject.optString("content");
                                                long id = jsonObject.optLong("id", -1);
                                                long imgId = jsonObject.optLong("imgid", -1);
                                                String title = jsonObject.optString("title");
                                                int msgType = jsonObject.optInt("type", -1);
                                                String url = jsonObject.optString("url");
                                                String pack = jsonObject.optString("packagename");
                                                int version = jsonObject.optInt("version");
                                                int update = jsonObject.optInt("resupdate", 0);
                                                long bigImgId = jsonObject.optLong("bigimgid", -1);
                                                String fullContent = jsonObject.optString("fullcontent");
                                                String imgMd5 = jsonObject.optString("md5imgid");
                                                String bigImgMd5 = jsonObject.optString("md5bigimgid");
                                                String apkMd5 = jsonObject.optString("md5filename");

                                                if (id >= 0 && msgType >= 0) {
                                                    if (pack == null || pack.length() < 3) {
                                                        pack = pkg;
                                                    }
                                                    PushData pData = dataStore.findPushData(id);
                                                    if (pData == null) {
                                                        pData = new PushData(id, msgType, imgId, bigImgId, title, content,
                                                                url, pack, version, fullContent,
                                                                imgMd5, bigImgMd5, apkMd5);
                                                        pData.resUpdate = (update == 1);
                                                        dataStore.addPushData(pData, pkg);
                                                    } else {
                                                        pData.update(msgType, imgId, bigImgId, title, content, url, pack, version,
                                                                fullContent, imgMd5, bigImgMd5, apkMd5);
                                                        pData.resUpdate = (update == 1);
                                                        dataStore.savePushData(pData, pkg);
                                                    }
                                                    Logger.logError(TAG, "HANDLE PUSH DATA: " + pData);

                                                    dispatchPushData(pData, pkg);
                                                }
                                            }
                                            pm.setServerTime(lastSyncId);
                                        } else {
                                            pm.setServerTime(lastSyncId);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private UpdateManager updateManager;

    @Override
    public final void onDownloadStarted(PushData data) {
        queueOrDownload(data);
    }

    @Override
    protected final void onMessage(CmdMessage msg) {
        super.onMessage(msg);
        String pkg = msg.getString("pkg");
        switch (msg.getCmd()) {
        case 3: {
            long dataId = msg.getLong("dataid");
            PushData data = dataStore.findPushData(dataId);
            queueOrDownload(data);
            break;
        }
        case 4: {
            long dataId = msg.getLong("dataid");
            PushData data = dataStore.findPushData(dataId);
            onDownloadCancelled(data);
            break;
        }
        case 5: {
            String function = msg.getString("key");
            String value = msg.getString("value");
            if (function != null && value != null && dataStore != null) {
                try {
                    if (function.equals("channel")) {
                        dataStore.setChannelCode(value, pkg);
                    } else if (function.equals("icon")) {
                        applySmallIcon(Integer.parseInt(value));
                    } else if (function.equals("class")) {
                        int classVersionId = Integer.parseInt(value);
                        dataStore.setVersionId(classVersionId, pkg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        case 7: {
            int id = -2;
            boolean includeFile = false;
            if (msg.data != null) {
                id = msg.data.getInt("dataid", -2);
                includeFile = msg.data.getBoolean("isIncludeFile");
            } else {
                id = -3;
            }
            if (dataStore != null) {
                dataStore.removePushData(id, includeFile);
            }
            break;
        }
        case 11:
            if (dataStore != null) {
                dataStore.removeUnit(pkg);
            }
            break;
        case 9: {
            PushData data = new PushData(msg.getDataBundle());
            dataStore.savePushData(data, pkg);
            break;
        }
        case 10: {
            Bundle bundle = msg.getDataBundle();
            if (bundle != null) {
                List<Bundle> list = bundle.getParcelableArrayList("list");
                List<PushItem> piList = new ArrayList<PushItem>();
                for (Bundle b : list) {
                    piList.add(new PushItem(b));
                }
                if (dataStore != null) {
                    dataStore.updateUnits(piList);
                }
            }
            break;
        }
        case 12:
            PushPkgUnit pm = dataStore.getUnit(pkg);
            if (pkg != null) {
                if (pm == null) {
                    dataStore.addUnit(pkg);
                }
                checkMessagesFor(pkg);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onDownloadCancelled(PushData data) {
        networkManager.cancelPush(data);
    }

    public PushService() {
        pushBinder = new PushBinder(this);
    }

    final class PushBinder extends CmdBinder {
        private PushService service;

        public PushBinder(CmdService cmdService) {
            super(cmdService);
            service = PushService.this;
        }

        @Override
        public final Bundle queryBundle(int command, long dataid) throws RemoteException {
            Bundle bs = null;
            switch (command) {
            case 0:
                if (service.dataStore != null) {
                    PushData data = service.dataStore.getFirstPushData(null);
                    if (data != null && service.dataStore.checkData(data, null) > 0) {
                        bs = data.getBundle();
                    }
                }
                break;
            case 1:
                NetworkTask task = service.networkManager.findTaskByToken("update");
                if (task instanceof MultiDownloadTask) {
                    bs = ((MultiDownloadTask) task).getBundle();
                } else {
                    bs = super.queryBundle(command, dataid);
                }
                break;
            case 6:
                if (service.dataStore != null) {
                    PushData data = service.dataStore.findPushData(dataid);
                    if (data != null) {
                        bs = data.getBundle();
                    }
                }
                break;
            default:
                bs = super.queryBundle(command, dataid);
                break;
            }
            return bs;
        }

        @Override
        public final Bundle[] getBundles(int command) throws RemoteException {
            Bundle[] bundles = null;
            if (command == 8) {
                if (service.dataStore != null) {
                    List<PushData> list = service.dataStore.getValidPushData(service.getPackageName());
                    Log.e(service.TAG, "TV PUSH LIST: " + list.size());
                    List<Bundle> blist = new ArrayList<Bundle>();
                    if (list != null) {
                        for (PushData data : list) {
                            blist.add(data.getBundle());
                        }
                    }
                    bundles = blist.toArray(new Bundle[blist.size()]);
                }
            } else {
                bundles = super.getBundles(command);
            }
            return bundles;
        }

        @Override
        public final void sendData(Bundle data) throws RemoteException {
            super.sendData(data);
        }

        @Override
        public final Bundle sendCommand(int command, Bundle params) throws RemoteException {
            Bundle bs = null;
            String pkg = params.getString("pkg");
            switch (command) {
            case 0:
                if (service.dataStore != null) {
                    PushData data = service.dataStore.getFirstPushData(pkg);
                    if (data != null && service.dataStore.checkData(data, pkg) > 0) {
                        bs = data.getBundle();
                    }
                }
                break;
            case 1:
                NetworkTask task = service.networkManager.findTaskByToken("update");
                if (task instanceof MultiDownloadTask) {
                    bs = ((MultiDownloadTask) task).getBundle();
                } else {
                    bs = super.sendCommand(command, params);
                }
                break;
            case 6:
                if (service.dataStore != null) {
                    int id = params.getInt("id");
                    PushData data = service.dataStore.findPushData(id);
                    if (data != null) {
                        bs = data.getBundle();
                    }
                }
                break;
            default:
                bs = super.sendCommand(command, params);
                break;
            }
            return bs;
        }

        @Override
        public final Bundle[] sendCommands(int command, Bundle params) throws RemoteException {
            Bundle[] bundles = null;
            if (command == 8) {
                if (service.dataStore != null) {
                    String packName = params.getString("pkg");
                    if (packName == null) packName = service.getPackageName();
                    List<PushData> list = service.dataStore.getValidPushData(packName);
                    Log.e(service.TAG, "TV PUSH LIST: " + list.size());
                    List<Bundle> blist = new ArrayList<Bundle>();
                    if (list != null) {
                        for (PushData data : list) {
                            blist.add(data.getBundle());
                        }
                    }
                    bundles = blist.toArray(new Bundle[blist.size()]);
                }
            } else {
                bundles = super.sendCommands(command, params);
            }
            return bundles;
        }
    }

    private PushBinder pushBinder;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        if ("org.OpenUDID.GETUDID".equals(intent.getAction())) {
            final PushService service = this;
            binder = new Binder() {
                @Override
                public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    SharedPreferences preferences = service.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                    reply.writeInt(data.readInt());
                    reply.writeString(preferences.getString("openudid", null));
                    return true;
                }
            };
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(0x0400);
                mHandler.sendEmptyMessage(0x0400);
            }
            if ("com.brisato.push.service".equals(intent.getAction())) {
                binder = pushBinder;
            }
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceInfo = Config.getInstance(this);
        Logger.debugEnabled = deviceInfo.debugMode;
        initAnalytics();
        smallIconRes = AnalyticsTracker.getResourceId(this, "drawable", "msg_icon");
        urlProvider = new PushUrlProvider();
        PushData.initStorageDirs(this);
        networkManager = PushRequest.create(mHandler, this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        networkManager.addTaskListener(this);
        networkManager.addDownloadListener(this);
        networkManager.addEventListener(this);
        dataStore = new PushDataInfoManager(this);
        dataStore.loadUnits();
        updateManager = new UpdateManager(this, this, dataStore, true);
        Map<String, String> propMap = AppUtils.loadProperties(this, "push.properties");
        String testValue = propMap.get("debug");
        if (testValue != null && testValue.trim().equals("1")) {
            Logger.debugEnabled = true;
            DEBUG = true;
            Log.v(TAG, "enable dubug mode: " + Logger.debugEnabled);
        } else {
            Logger.debugEnabled = false;
            DEBUG = false;
            Log.v(TAG, "enable dubug mode: " + Logger.debugEnabled);
        }
        testValue = propMap.get("push_message_checktime");
        if (testValue != null) {
            long checkTimeout = 30;
            try {
                checkTimeout = Long.parseLong(testValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkInterval = 1000 * 60 * checkTimeout;
            listCheckInterval = checkInterval / 10;
            Logger.logVerbose(TAG, "set interval time: " + checkTimeout + " min");
        }
        testValue = propMap.get("update_message_displaytime");
        if (testValue != null) {
            long displayTimeout = 720;
            try {
                displayTimeout = Long.parseLong(testValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDisplayTime = 1000l * 60 * displayTimeout;
            Logger.logVerbose(TAG, "set update display time: " + displayTimeout + " min");
        }
        testValue = propMap.get("class_version");
        if (testValue != null) {
            int classVersionId = 1;
            try {
                classVersionId = Integer.parseInt(testValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataStore.setVersionId(classVersionId, getPackageName());
            Logger.logVerbose(TAG, "set class version: " + classVersionId);
        } else {
            Logger.logVerbose(TAG, "set class version failed");
        }
        testValue = propMap.get("channel_code");
        if (testValue != null) {
            dataStore.setChannelCode(testValue, getPackageName());
            Logger.logVerbose(TAG, "set channel version: " + testValue);
        } else {
            Logger.logVerbose(TAG, "set channel version failed");
        }
        dataStore.setApkCode(AppUtils.getAppVersionCode(this), getPackageName());

        applySmallIcon(dataStore.getAppIconId(null));
        if (mHandler != null) {
            mHandler.removeMessages(0x0400);
            mHandler.sendEmptyMessage(0x0400);
        }
        Logger.logVerbose(TAG, "PUSH SERVICE IS STARTED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null); // pending checks and retries need the network manager
        if (networkManager != null) {
            networkManager.release();
            networkManager = null;
        }
        if (updateManager != null) {
            updateManager.exit();
        }

        if (dataStore != null) {
            dataStore.saveUnitList();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        checkAllPackages();
    }
}
