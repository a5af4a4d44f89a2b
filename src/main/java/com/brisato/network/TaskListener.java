package com.brisato.network;

/**
 * 任务监听接口
 */
public abstract interface TaskListener {
	/**
	 * 监听任务状态
	 * @param taskId 任务编号
	 * @param state 状态码
	 * @param info 任务信息
	 */
	public void onProgress(int taskId, int state, NetworkTask info);
}
