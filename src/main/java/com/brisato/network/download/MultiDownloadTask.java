/*
 * Downloads one file in parallel ranges. run() reads the length from the server, preallocates the
 * temp file to that size, splits it into singleCount ranges and gives each range's
 * SingleDownloadTask to a pool of ten threads. It then polls the segments once a second, summing
 * downloadedSize into copySize, percent and a KB/s speed, and resubmits failed segments until
 * their retries run out. The MD5 check and rename then follow the DownloadFileTask rules. cleanup
 * always stops the segments and the pool, and deletes the temp file unless state is 103.
 */
package com.brisato.network.download;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.common.FileHasher;
import com.brisato.common.Logger;
import com.brisato.network.TaskManager;
import com.brisato.network.storage.DownloadStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class MultiDownloadTask extends DownloadFileTask{
	private DownloadStore storage;
	
	/**
	 * Number of ranges the file is split into.
	 */
	private int singleCount = 10;
	/**
	 * Replaced in run() by totalSize / 10.
	 */
	private long blockSize = 2*1024*1024;
	
	private long usedTime = 0;
	private Object obj=new Object();
	/**
	 * addTask, cancelTasks and suspendTasks use this list under the object lock. The polling loop
	 * in run() reads it without the lock.
	 */
	private ArrayList<SingleDownloadTask> tasks = new ArrayList<SingleDownloadTask>();
	//以执行分块下载的线程
	private ExecutorService executor=null;

	public MultiDownloadTask(int taskId, String url, String dirName, String fileName, long size, String verify) {
		super(3, url, dirName, fileName, 0,  verify);
	}

	/**
	 * Copies the range layout and timing fields. The segment list and the pool start empty.
	 */
	public MultiDownloadTask(MultiDownloadTask task) {
		super(task);
		this.blockSize = task.blockSize;
		this.currentSize = task.currentSize;
		this.usedTime = task.usedTime;
		this.currentTime = task.currentTime;
		this.singleCount = task.singleCount;
	}
	
	/**
	 * 往线程池中加入下载任务
	 * @param singleDownloadTask
	 */
	private synchronized void addTask(SingleDownloadTask singleDownloadTask) {
		// Ignores null, a missing or shut-down pool, and a segment already in the list according
		// to contains.
		if(singleDownloadTask == null){
			return;
		}
		
		if(tasks == null){
			return;
		}
		if(executor == null){
			return;
		}
		if(executor.isShutdown()){
			return;
		}
		if(tasks.contains(singleDownloadTask)) {
			Logger.logVerbose("MuliteDownloadFileTask", "already has tasks: "+tasks.size());
			return;
		}
		tasks.add(singleDownloadTask);
		executor.execute(singleDownloadTask);
	}
	
	private long currentSize;

	private long currentTime;

	private URL buildUrl() {
		URL finalURL=null;
		try {
			finalURL = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return finalURL;
	}
	
	private synchronized void cancelTasks() {
		// The loop works on a copy so that stopping segments cannot disturb the iteration, and the
		// list is cleared afterwards.
		List<SingleDownloadTask> tasker = new ArrayList<SingleDownloadTask>();
		tasker.addAll(tasks);
		for(SingleDownloadTask t:tasker){
			if(t!=null) {
				t.stopRequest();
			}
		}
		tasks.clear();
	}

	private synchronized void suspendTasks() {
		List<SingleDownloadTask> tasker = new ArrayList<SingleDownloadTask>();
		tasker.addAll(tasks);
		for(SingleDownloadTask t:tasker){
			if(t!=null){
				// Unlike cancelTasks, this calls cancel and leaves the list intact.
				t.cancel();
			}
		}
	}
	
	private void cleanup(){
		// 取消所有下载频道
		cancelTasks();
		
		if(executor != null) {
			// shutdownNow interrupts the pool threads, and awaitTermination waits up to 10 s
			// before the pool reference is dropped.
			executor.shutdownNow();
			try {
				executor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executor = null;
		}

		// A temp file is kept only when state is 103.
		if(downloadFile != null && downloadFile.exists() && state != 103) {
			boolean res = downloadFile.delete();
			Logger.logError("MuliteDownloadFileTask", "Delete download file: "
					+ downloadFile.getAbsolutePath()
					+ "\ndel res:" + res);
		} else {
			Logger.logError("MuliteDownloadFileTask", "Del file is not existed: " 
					+ (downloadFile!=null?downloadFile.getAbsolutePath():"null"));
		}
	}
	
	@Override
	public final void setTaskManager(TaskManager taskManager) {
		super.setTaskManager(taskManager);
		// A non-null manager is required, because its DownloadStore is handed to every segment.
		this.storage = taskManager.getDownloadStore();
	}
	
	@Override
	public final Bundle getBundle() {
		Bundle b = super.getBundle();
		if(b == null) {
			b = new Bundle();
		}
		b.putLong("block_size", blockSize);
		b.putLong("current_size", currentSize);
		b.putLong("used_time", usedTime);
		b.putLong("current_time", currentTime);
		b.putLong("single_count", singleCount);
		return b;
	}
	
	@Override
	public final void stopRequest() {
		Logger.logError("MuliteDownloadFileTask", "MultiDownloadTask REQ STOP TASK"+token);
		// running is cleared first so that the polling loop in run() exits at its next check.
		// Segments are then cancelled, and the base class deletes the temp file and clears the
		// managers.
		running = false;
		storage = null;
		suspendTasks();
		super.stopRequest();
	}
	
	@Override
	public final void run() {
		Log.e("MuliteDownloadFileTask", "START-MULITE-DOWNLOAD");
		if(isReqStop){
			Logger.logWarn("MuliteDownloadFileTask", "HAS REQ STOP");
			return;
		}
		if(taskManager == null){
			Log.e("MuliteDownloadFileTask", "WHY Manager is null?");
			// running is still false here, so notifyManager only deletes any temp file and reports
			// nothing.
			state = -2;
			notifyManager();
			return;
		}

		running = true;
		
		RandomAccessFile tempfile = null;
		
		try {
			if(storage != null){
				storage.deleteByPath(new URL(url).toString());
			}
			
			state = 100;
			notifyManager();
			URL finalURL = buildUrl();
			Logger.logVerbose("DOWNLOAD","DOWNLOAD URL:"+finalURL.toString());
			
			// The loop makes a single attempt, and the connection is used only to read the content
			// length.
			int retryCount = 1;
			long beginTime = System.currentTimeMillis();
			while (retryCount-- > 0) {
				try {
					HttpURLConnection conn = (HttpURLConnection) finalURL
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					this.url = conn.getURL().toString();
					totalSize = conn.getContentLength();
					conn.disconnect();
					break;
				} catch (ProtocolException e) {
					e.printStackTrace();
					totalSize = -1;
				} catch (IOException e) {
					e.printStackTrace();
					totalSize = -1;
				}
			}
			Logger.logVerbose("DOWNLOAD","GET FILE LENGTH TIME: "+(System.currentTimeMillis()-beginTime)+"ms");
			// Ranges need a known size, so an unknown, zero or failed length stops the download
			// with -2.
			if (totalSize <= 0) { // 下载异常
				state = -2;
				notifyManager();
				return;
			}

			if(downloadFile == null){
				downloadFile = createTempFile();

				if(downloadFile == null){
					state = -2;
					notifyManager();
					return;
				}
			}
			
			// 在本地创建一个大小和网络文件一样大的文件，目的在于占位置
			tempfile = new RandomAccessFile(downloadFile, "rwd");
			// Preallocating the full length lets every segment write at its own offset in the
			// shared file.
			tempfile.setLength(totalSize);// 占位
			tempfile.close();
			// 根据文件大小分配每个线程的下载量.
			blockSize = (totalSize / 10);
			Logger.logVerbose("MuliteDownloadFileTask", "每个线程分别下载 ："+ blockSize+ " 下载任务总数： " + singleCount);
			
			if(executor == null){
				executor = Executors.newFixedThreadPool(10);
			}
			
			for (int i = 0; i < singleCount; i++) {
				long startPos = i * blockSize;
				long endPos = (i + 1) * blockSize - 1;
				// Example: totalSize 1005 gives blockSize 100. Segment 0 covers 0–99 and segment 8
				// covers 800–899, while the last segment runs from 900 to totalSize and takes the
				// remainder.
				if (i == (singleCount - 1)) {
					endPos = totalSize;
				}
				
				SingleDownloadTask t = new SingleDownloadTask(i, totalSize, storage, url, downloadFile, startPos, endPos);
				addTask(t);
			}
			
			state = 101;
			notifyManager();
			
			beginTime = System.currentTimeMillis();
			// percent 为100%或所有分块完成时为完成
			boolean compete = false;
			int lastPercent = 0;
			// 任务完成百分比 0-100
			while (!compete && running) {
				currentSize = 0;
				int compCount = 0;

				// A failed, incomplete segment has its error cleared and its retries decremented.
				// It is sent straight to the pool, since it is already listed, and when its
				// retries run out the whole download fails with -2. Its bytes are not counted in
				// that round.
				for (SingleDownloadTask item : tasks) {
					if(!running){
						return ;
					}
					if(item.error && running
							&& !item.complete
							&& executor != null) {
						// 该项任务有错误
						Logger.logError("MuliteDownloadFileTask", "FOUND FAILED TASK: "+item.id);
						item.error = false;//恢复错误状态
						item.maxRetries--;
						if(item.maxRetries <= 0){
							// 错误重试大于最大次数，下载失败
							state = -2;
							notifyManager();
							return ;
						}
						executor.execute(item);
					}else{
						currentSize += item.downloadedSize;
						if (item.complete) {
							compCount++;
						}
					}
				}
				
				// 当前size 为多有任务下载量之和
				copySize = currentSize;
				// Example: 512 of 1024 bytes gives 50. The loop ends when percent reaches 100 or
				// every segment is complete.
				percent = (int) (currentSize * 100 / totalSize);
				compete = percent == 100 || compCount == tasks.size();

				// 速度实时变化
				currentTime = System.currentTimeMillis();

				// Elapsed time is counted in whole seconds with a minimum of 1, so the division
				// below never divides by zero. For example, 2048000 bytes over 4 s gives 500 KB/s.
				usedTime = (currentTime - beginTime) / 1000;
				if (usedTime == 0)
					usedTime = 1;

				// 速度以 KB/s 为单位
				downloadSpeed = (int) (currentSize / usedTime) / 1024;

				Logger.logVerbose(token, "download percent: " + percent
						+ " speed: " + downloadSpeed + " compCount: "
						+ compCount);

				state = 102;
				if(percent - lastPercent > 0){
					notifyManager();
				}
				lastPercent = percent;
				// Polls once a second. An interrupt during sleep is caught below and ends in -2.
				Thread.sleep(1000);
			}
			
			// After a stop the method returns, and finally still runs cleanup.
			if(!running) return ;
			
			String md5 = FileHasher.computeFileMd5(downloadFile);
			boolean isCorrect = true;
			if (md5 != null && verify != null && verify.length() > 3
					&& md5.length() > 3 && !TextUtils.equals(verify, md5)) {
				isCorrect = false;

				state = -3;
				Logger.logError("Download",
						"DOWNLOAD NO PASS VERIFY");
				downloadFile.delete();
				notifyManager();
				running = false;
			}
			if(isCorrect && running){
				Logger.logInfo("Download", "DOWNLOAD PASS VERIFY");
				// On success, state 103 makes cleanup keep the file.
				state = downloadFile.renameTo(new File(filePath)) ? 103 : -2;
				percent = 100;
				notifyManager();
			}

		} catch (Exception e) {
			e.printStackTrace();
			state = -2;
			notifyManager();
		} finally {
			if (tempfile != null) {
				try {
					tempfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every exit from the try block, including the early returns.
			cleanup();
		}
		return;
	}

}
