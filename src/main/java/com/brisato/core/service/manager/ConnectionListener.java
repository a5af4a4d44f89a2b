/*
 * Callback through which the manager reports that the command service connected.
 */
package com.brisato.core.service.manager;

public interface ConnectionListener{
	
	/**
	 * 连接状态发生改变
	 */
	void onConnectionChanged(boolean connected);
}
