package com.brisato.network.download;

/**
 * 下载任务接口
 *
 */
public interface DownloadListener {
    /**
     * 下载状态更新
     *
     * @param taskId
     * @param state
     * @param cmd
     */
    public abstract void onTaskUpdate(int taskId, int state, DownloadFileTask cmd);
}
