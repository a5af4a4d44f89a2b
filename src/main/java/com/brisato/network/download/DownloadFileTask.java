/*
 * Downloads a URL by HTTP GET into a temporary file next to the target, checks an optional MD5,
 * then renames the temp file onto filePath. run() creates the temp file, opens the stream, and
 * copies it while reporting progress through notifyManager. It ends with 103 after a successful
 * rename, -3 on an MD5 mismatch, and -2 on any other failure. State -2 also makes notifyManager
 * delete the temp file, and stopRequest deletes it as well. The token is filePath, so inherited
 * equality treats two tasks with the same id and path as the same download.
 */
package com.brisato.network.download;

import android.os.Bundle;
import android.text.TextUtils;

import com.brisato.common.FileHasher;
import com.brisato.common.Logger;
import com.brisato.network.NetworkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * 描述：文件下载任务
 * </p>
 */
public class DownloadFileTask extends NetworkTask {

	private String dirName;
	public String filePath;
	/**
	 * The temp path is the target path plus current milliseconds and ".temp", for example
	 * "/sd/dl/a.apk.<millis>.temp". The copy constructor keeps the same value.
	 */
	private String tempPath;
	public File downloadFile;

	/**
	 * A value of 0 or less means the size is unknown. openStream then fills it from
	 * Content-Length, which is -1 when the header is absent.
	 */
	public long totalSize = 0;
	public int percent = 0;
	public long copySize = 0;
	private boolean supportBreakPoint = false;
	public int downloadSpeed = 0;

	public DownloadFileTask(int taskId, String url, String dirName, String fileName, long size) {
		super(taskId, url);
		this.dirName = dirName;
		// With dirName "/sd/dl" or "/sd/dl/" and fileName "a.apk", filePath is "/sd/dl/a.apk" in
		// both cases.
		if(dirName.endsWith("/")){
			this.filePath = dirName +fileName;
		}else{
			this.filePath = dirName +"/"+ fileName;
		}

		this.tempPath = filePath+"."+System.currentTimeMillis()+".temp";
		this.totalSize = size;
		this.state = 100;
		this.token = filePath;
	}

	public DownloadFileTask(int taskId, String url, String dirName, String fileName, long size, String verify) {
		super(taskId, url);
		this.dirName = dirName;

		// verify is the expected MD5, which run() compares with the finished file.
		this.verify = verify;

		if(dirName.endsWith("/")){
			this.filePath = dirName +fileName;
		}else{
			this.filePath = dirName +"/"+ fileName;
		}
		this.tempPath = filePath+"."+System.currentTimeMillis()+".temp";
		this.totalSize = size;
		this.state = 100;
		this.token = filePath;
	}

	public DownloadFileTask(Bundle b) {
		super(b);
		String downloadPath = b.getString("file_download_path");
		if(downloadPath != null){
			this.downloadFile = new File(downloadPath);
		}
		this.dirName = b.getString("dir_name");
		this.filePath = b.getString("file_path");
		this.tempPath = b.getString("temp_path");
		this.totalSize = b.getLong("total_size");
		this.percent = b.getInt("percent");
		this.copySize = b.getLong("copy_size");
		this.downloadSpeed = b.getInt("download_speed");
		this.supportBreakPoint = b.getBoolean("support_break_point");
	}

	/**
	 * percent, copySize and downloadFile are not copied, so the copy starts from zero. It creates
	 * the temp file again at the same tempPath, and its state is reset to 100.
	 */
	public DownloadFileTask(DownloadFileTask task) {
		super(task);

		this.dirName = task.dirName;
		this.verify = task.verify;
		this.tempPath = task.tempPath;
		this.filePath = task.filePath;
		this.totalSize = task.totalSize;
		this.downloadSpeed = task.downloadSpeed;
		this.state = 100;
		this.token = task.token;
	}

	/**
	 * 将输入流拷贝到本地文件
	 * @param out 本地文件
	 * @param in 网络输入流
	 */
	private File copyStream(File out, InputStream in){
		// Returns null if the target file was not created beforehand. A null stream leaves the
		// file untouched.
		if(null == out || !out.exists()){
			return null;
		}
		if(null == in){
			return out;
		}
		FileOutputStream fo = null;
		try {
			// FileOutputStream truncates the file, so writing always starts at offset 0.
			fo = new FileOutputStream(out);
			int count = -1;
			int len = 1024;
			byte[] buf = new byte[len];
			long before = 0;
			while((count = in.read(buf)) != -1){
				// The stop flag is checked after each read. Returning here still runs finally,
				// which closes both streams.
				if (isReqStop) {
					return null;
				}
				fo.write(buf, 0, count);
				this.copySize += count;
                int temp;
				if(this.totalSize > 0){
                    // Example: 512000 of 1024000 bytes gives 50. A report goes out only when the
                    // integer percent rises, so there are at most about 100 progress reports.
                    temp = (int)(((float)this.copySize/this.totalSize)*100);
					if(temp > this.percent){
						this.percent = temp;
						state = DOWNLOAD_STATE_DOWNLOAD;
						notifyManager();
					}
				}else {
                    // When the size is unknown, a report goes out after more than 20480 bytes have
                    // been copied since the last one, with percent held at 0.
                    temp = (int)(this.copySize - before);
                    if(temp > 20480){
                        before = this.copySize;
                        this.percent = 0;
                        state = DOWNLOAD_STATE_DOWNLOAD;
                        notifyManager();
                    }
                }
			}
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partial file is deleted and null is returned.
			if (null != out && out.exists()) {
				out.delete();
			}
			out = null;
		}  finally {
			try {
				if (fo != null){
					fo.close();
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	private InputStream openStream(){
		URL finalURL = null;
		HttpURLConnection conn=null;
		InputStream is = null;
		try {
			Logger.logDebug("DOWNLOAD","DOWNLOAD URL:"+url);
			finalURL = new URL(url);

			conn=(HttpURLConnection)finalURL.openConnection();
			// The connect timeout is 10 s. No read timeout is set.
			conn.setConnectTimeout(10*1000);
			conn.setRequestMethod("GET");

			if(totalSize <= 0){
				// 如果第一次调用时没有得到文件大小，在这里进行获取
				this.totalSize = conn.getContentLength();
			}
			int code = conn.getResponseCode();

			Logger.logDebug("DOWNLOAD","DOWNLOAD RES: "+code);
			// Only status 200 yields a stream. Any other code or exception returns null, which
			// run() treats as failure.
			if(code==200)
				is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	@Override
	public Bundle getBundle(){
		Bundle b = super.getBundle();
		if(b == null){
			b = new Bundle();
		}
		if(downloadFile != null){
			b.putString("file_download_path", downloadFile.getAbsolutePath());
		}else{
			b.putString("file_download_path", "");
		}
		b.putString("dir_name", dirName);
		b.putString("file_path", filePath);
		b.putString("temp_path", tempPath);
		b.putLong("total_size", totalSize);
		b.putInt("percent", percent);
		b.putLong("copy_size", copySize);
		b.putInt("download_speed", downloadSpeed);
		b.putBoolean("support_break_point", supportBreakPoint);
		return b;
	}

	@Override
	public void stopRequest() {
		Logger.logError("DownloadFileTask", "Download TASK REQ STOP");
		if(downloadFile != null && downloadFile.exists()){
			downloadFile.delete();
		}
		super.stopRequest();
	}

	@Override
	protected final void notifyManager() {
		// State -2 deletes and forgets the temp file before reporting, so a failed run leaves no
		// partial file. After that, the same running and manager checks as in the base class
		// apply.
		if(state == -2) {
			if(downloadFile != null && downloadFile.exists()){
				downloadFile.delete();
			}
			if(downloadFile != null){
				downloadFile = null;
			}
		}
		if(!running){
			return;
		}
		if(taskManager == null){
			return;
		}
		taskManager.onTaskStateChanged(this);
	}

	/**
	 * Creates the directory if needed, deletes any existing target and temp file, then creates an
	 * empty temp file. It returns null if creation throws, and the old target is already gone
	 * before the download starts.
	 */
	protected final File createTempFile(){
		File dir = new File(dirName);
		if(!dir.exists())
			dir.mkdirs();

		File out = new File(filePath);
		File temp = new File(tempPath);

		if (out.exists()) {
			out.delete();
		}
		if(temp.exists()){
			temp.delete();
		}
		try {
			temp.createNewFile();
			Logger.logInfo("DownloadFileTask", "crate temp download file: "+temp.getName());
		} catch (IOException e) {
			e.printStackTrace();
			temp = null;
		}
		return temp;
	}

	private static final int DOWNLOAD_STATE_DOWNLOAD = 102;

	@Override
	public void run() {
		if(isReqStop){
			Logger.logWarn("DownloadFileTask", "HAS REQ STOP");
			return;
		}
		running = true;
		// An existing downloadFile is reused, and a new temp file is created only when none is
		// set.
		if(downloadFile == null){
			downloadFile = createTempFile();
			if(downloadFile == null){
				state = -2;
				notifyManager();
				return;
			}
		}

		// State 101 is reported once the temp file is ready and before the connection opens.
		state = 101;

		notifyManager();

		InputStream copy = openStream();
		if(copy == null){
			state = -2;
			notifyManager();
			return;
		}
		// copyStream returns null on a stop request, a copy error or a missing file, and each of
		// these ends in state -2.
		downloadFile = copyStream(downloadFile, copy);
		if (downloadFile == null) {
			state = -2;
			notifyManager();
			running = false;
			return;
		} else {
			String md5 = FileHasher.computeFileMd5(downloadFile);
			// The check runs only when both the computed MD5 and verify are longer than 3
			// characters. Otherwise verification is skipped and the file is accepted.
			if (md5 != null && verify != null && verify.length() > 3
					&& md5.length() > 3 && !TextUtils.equals(verify, md5)) {

				state = -3;
				Logger.logError("Download",
						"DOWNLOAD NO PASS VERIFY");
				downloadFile.delete();
				notifyManager();
				running = false;
				return;
			}

			Logger.logInfo("Download", "DOWNLOAD PASS VERIFY");
			// A failed rename sets -2, which makes notifyManager delete the temp file. percent is
			// set to 100 in both cases.
			state = downloadFile.renameTo(new File(filePath)) ? 103 : -2;
			percent = 100;
			notifyManager();
			running = false;
		}
	}

	@Override
	public String toString() {
		return "DownloadFileTask [dirName=" + dirName + ", filePath=" + filePath
				+ ", tempPath=" + tempPath + ", totalSize=" + totalSize
				+ ", percent=" + percent + ", copySize=" + copySize + "]";
	}
}
