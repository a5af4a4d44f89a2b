/*
 * Base bound service for the command channel. onBind returns a CmdBinder tied to this instance,
 * clients register listeners into the shared callback list, and incoming data reaches onMessage on
 * the handler created with the service. dispatch pushes a message to every registered listener
 * from a worker thread, which exists only between onCreate and onDestroy.
 */
package com.brisato.core.service.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class CmdService extends Service
{
	private Handler workerHandler;
	
	/**
	 * Built during construction, so it uses the constructing thread's Looper; CmdBinder posts
	 * incoming data here.
	 */
	Handler mHandler = new Handler();
	
	protected RemoteCallbackList<ICmdServiceListener> callbacks = new RemoteCallbackList<ICmdServiceListener>();
	
	private HandlerThread workerThread = null;
	
	private CmdBinder binder = new CmdBinder(this);
	
	final class BroadcastRunnable implements Runnable
	{
		CmdMessage message;
		
		@Override
		public final void run() {
			// beginBroadcast and finishBroadcast must pair and cannot nest, so the lock keeps two
			// broadcasts from overlapping.
			synchronized (callbacks) {
				final int count = callbacks.beginBroadcast();
				for (int i = 0; i < count; i++) {
					final ICmdServiceListener callback = callbacks.getBroadcastItem(i);
					try {
						if (callback == null || this.message == null) {
							continue;
						}
						// getPackage is itself a remote call; a listener reporting null is
						// skipped, while an empty name still receives the message.
						final String pkg = callback.getPackage();
						if (pkg != null) {
							callback.onCommandReceived(this.message.data);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				callbacks.finishBroadcast();
			}
		}
	}
	
	protected final void dispatch(CmdMessage message) {
		if (message != null) {
			BroadcastRunnable run = new BroadcastRunnable();
			run.message = message;
			// Before onCreate or after onDestroy there is no worker handler, and the message is
			// dropped.
			if (workerHandler != null) {
				workerHandler.post(run);
			}
		}
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	protected void onMessage(CmdMessage msg) {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		workerThread = new HandlerThread("cmd-msg-"+getClass().getName());
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (workerThread != null && workerHandler != null) {
			// Quitting the looper discards broadcasts still queued on the worker thread.
			workerThread.quit();
			workerHandler = null;
			workerThread = null;
		}
	}
}
