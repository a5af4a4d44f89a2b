/*
 * Callbacks that UpdateManager fires when a push download starts or is cancelled.
 */
package com.brisato.push.lib;

public interface UpdateListener {
	public void onDownloadStarted(PushData data);
	public void onDownloadCancelled(PushData data);
}
