/*
 * Asks an update server whether a newer plugin build exists, then downloads that build and hands
 * it to the system package installer. checkVersion posts a query and reads infoObj.version_num
 * from the JSON reply. If that number is positive, it sends a message with what 1024 and arg1 set
 * to the number to the caller's handler. downloadWithProgress shows a non-cancelable spinner and
 * downloads on a new thread. It then posts 0 (file written) or 1 (failed) to a handler on a
 * private daemon HandlerThread, which dismisses the spinner and either starts the installer or
 * shows a toast. The download thread and that handler share apkFile and progressDialog, and stop
 * ends the HandlerThread, after which download results are no longer handled.
 */
package com.brisato.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a help class for plugin update
 *
 */
public class PluginUpdater {
    /**
     * Used to build the spinner, start the installer and show the toast; a null context only makes
     * the constructor pick the Chinese texts.
     */
    Context mContext = null;
    /**
     * Receives the new-version message from checkVersion; when null, checkVersion sends nothing.
     */
    private Handler callbackHandler;
    
    /** host[:port] of the update server; the system property brisato.update.host points it at another host */
    private String updateHost = System.getProperty("brisato.update.host", "203.0.113.10:8080");
    /**
     * Field initializers run in textual order, so updateHost is already set here and both URLs are
     * fixed once per instance; changing the system property later has no effect on an existing
     * updater.
     */
    private String newVersionUrl = "http://" + updateHost + "/Orbis/app/GetNewVersionAction"; 
    private String checkUpdateUrl = "http://" + updateHost + "/Orbis/app/CheckUpdateAction"; 
    
    /**
     * Reassigned by every download thread, so a failed download also clears the reference to an
     * earlier file; read later by the handler on the update thread.
     */
    File apkFile = null;
    
    /**
     * Replaced by each downloadWithProgress call; the handler acts only while it is still showing,
     * so a dialog already dismissed by stop suppresses both the installer and the failure toast.
     */
    ProgressDialog progressDialog = null;
    private HandlerThread updateThread = null;
    private Handler mHandler = null;
    
    /**
     * Both texts are chosen once in the constructor from the device locale and are not refreshed
     * if the locale changes later.
     */
    private String downloadingMessage;
    String failedMessage;
    
    /**
     * Returns -1 when the input is null, is not valid JSON, or lacks a non-null infoObj or
     * version_num. For example, {"infoObj":{"version_num":12}} gives 12, while {"infoObj":null}
     * gives -1.
     */
    private static int parseVersionNum(String updateInfo) {
        int newVersionNum = -1;
        if (updateInfo != null) {
            try {
                JSONObject object = new JSONObject(updateInfo);
                if (!object.isNull("infoObj")) {
                    JSONObject result = object.getJSONObject("infoObj");
                    if (!result.isNull("version_num")) {
                        newVersionNum = result.getInt("version_num");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newVersionNum;
    }
    
    public PluginUpdater(Context context, Handler handler) {
        this.mContext = context;
        this.callbackHandler = handler;
        
        // 1 selects the Chinese texts, 3 the English ones
        int language = 3;
        // With no context there is no locale to read, so the Chinese texts are used.
        if (mContext == null) {
            language = 1;
        } else {
            Configuration config = mContext.getResources().getConfiguration();
            Locale lc = config.locale;

            String la = lc.getLanguage();
            if (la != null) {
                // Matches "zh" and any longer code that starts with it; any other language, such
                // as "en", keeps 3.
                if (la.startsWith("zh")) {
                    language = 1;
                }
            }
        }
        if (language == 1) {
            downloadingMessage = "Orbis支付插件正在下载中...";
            failedMessage = "Orbis支付插件下载失败";
        } else {
            downloadingMessage = "Orbis Payment Plugin Downloading...";
            failedMessage = "Orbis Payment Plugin Download Failed";
        }
        
        updateThread = new HandlerThread("update-thread");
        // setDaemon must be called before start, or Thread throws IllegalThreadStateException.
        updateThread.setDaemon(true);
        updateThread.start();
        // Bound to the update thread's looper, so handleMessage runs on that thread rather than on
        // the thread that posted the message.
        mHandler = new Handler(updateThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // The dialog is dismissed even when the file has vanished, and in that
                        // case nothing else happens.
                        if (apkFile != null && apkFile.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive") ;
                            // Needed because mContext may be a non-Activity context, which cannot
                            // start an activity without a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            
                            mContext.startActivity(intent);
                        }
                    }
                } else if (msg.what == 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, failedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
        };
    }
    
    /**
     * Returns the raw response body, or null if versionNum is -1, the status is not 200, there is
     * no entity, or any exception occurs. The call blocks the caller's thread for up to the
     * 10-second connect and read timeouts.
     */
    private String requestUpdateInfo(int versionNum, String appId) {
        // get update info
        String updateInfo = null;
        HttpResponse response = null;
        if (versionNum == -1) {
            return null;
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // For example, versionNum 5 and appId "abc" give
        // checkUpdateUrl?ver=5&lang=1&support=0&channel=abc, sent as a POST with an empty body.
        String requestUrl = checkUpdateUrl + "?ver=" + versionNum + "&lang=1&support=0&channel=" + appId;
        HttpPost update = new HttpPost(requestUrl);
        try {
            httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,10000);
            httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
            response = httpClient.execute(update); 
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    updateInfo = EntityUtils.toString(entity); 
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on every failure path, releasing the client's connections each
            // time.
            httpClient.getConnectionManager().shutdown();
        }
        return updateInfo;
    }
    
    /**
     * Sends a POST carrying the version and channel in the query string, and on HTTP 200 streams
     * the body through StorageUtil.write2SDFromInput into driver.apk under
     * StorageUtil.UPDATE_DIRPATH. A non-200 status or an exception yields null, and so does a null
     * result from the writer, which downloadWithProgress treats as failure.
     */
    private File downloadApk(int versionNum, String appId) {
        // download new apk
        if (versionNum == -1) {
            return null;
        }
        File ret = null;
        
        HttpURLConnection conn;
        StorageUtil sUtil = new StorageUtil();
        try {
            URL url = new URL(newVersionUrl + "?ver=" + versionNum + "&channel=" + appId);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);//设置超时的时间为10000ms
            conn.setRequestMethod("POST");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ret = sUtil.write2SDFromInput(StorageUtil.UPDATE_DIRPATH, "driver.apk", in);
                return ret;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Any positive number the server reports triggers the callback; -1 (no reply or unparsable)
     * and 0 produce no message. The request runs on the calling thread.
     */
    public final void checkVersion(int versionNum, String appId, int signedNum) {
        String info = requestUpdateInfo(versionNum, appId);
        int newVersionNum = parseVersionNum(info);
        
        if (newVersionNum > 0 && callbackHandler != null) {
            Message msg = new Message();
            msg.what = 1024;
            msg.arg1 = newVersionNum;
            callbackHandler.sendMessage(msg);
            return;
        }
    }
    
    /**
     * Any spinner still showing is dismissed first, so at most one of this updater's dialogs is
     * visible. The caller's key listener still receives key presses on the dialog even though it
     * is not cancelable.
     */
    public final void downloadWithProgress(final int versionNum, final String appId, DialogInterface.OnKeyListener listener) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgressDrawable(null);
            // 设置ProgressDialog 提示信息
        progressDialog.setMessage(downloadingMessage);
        progressDialog.setOnKeyListener(listener);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
            // 下载文件
        new Thread() {
            @Override
            public void run() {
                // Runs on the new worker thread; the 0 or 1 message below hands the result to the
                // update thread, which reads apkFile.
                apkFile = downloadApk(versionNum, appId);
                if (apkFile != null) {
                    // 完成后通知Handler关闭下载
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
                    
            }
         }.start();
    }
    
    /**
     * After quit the update looper stops, so a download that finishes later cannot deliver its
     * result. This instance cannot complete further downloads after stop.
     */
    public final void stop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (updateThread != null) {
            updateThread.quit();
            updateThread = null;
        }
    }

}
