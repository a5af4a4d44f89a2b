package com.brisato.push.lib;

import com.brisato.network.download.DownloadFileTask;

/**
 * Callback invoked whenever a download task changes state.
 */
public interface DownloadCallback {
	/**
	 * 下载状态发生变化
	 * 
	 * @param status
	 *            下载的状态
	 * @param task 下载的任务.
	 */
	void onDownloadResult(int status, DownloadFileTask task);
}
