/*
 * Callback interface through which network tasks report state changes and reach the download
 * store; NetworkCore implements it.
 */
package com.brisato.network;

import com.brisato.network.storage.DownloadStore;

public interface TaskManager {
   	void onTaskStateChanged(NetworkTask task);
    DownloadStore getDownloadStore();	
}
