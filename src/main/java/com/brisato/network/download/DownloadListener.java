package com.brisato.network.download;

/**
 * 下载任务接口
 *
 */
public interface DownloadListener {
    /**
     * 下载状态更新
     *
     * @param state
     * @param process
     * @param cmd
     */
    public abstract void onTaskUpdate(int state, int process, DownloadFileTask cmd);
}
