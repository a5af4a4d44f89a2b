/*
 * Receives binder calls from clients of the command service and hands them to the owning
 * CmdService. Registrations go into the service's callback list, and sent bundles are wrapped as
 * CmdMessage and delivered to the service's onMessage through its handler.
 */
package com.brisato.core.service.manager;

import android.os.Bundle;
import android.os.RemoteException;

public class CmdBinder extends ICmdService.Stub
{
	CmdService service;
	
	public CmdBinder(CmdService service) {
		this.service = service;
	}
	
	@Override
	public Bundle queryBundle(int cmd, long value) throws RemoteException
	{
		return null;
	}

	/**
	 * 注册Bundle数据监听
	 */
	@Override
	public final void registerListener(ICmdServiceListener listener) throws RemoteException
	{
		// RemoteCallbackList keys entries by the listener's binder, so registering one client
		// twice keeps a single entry, and it drops the entry when that client's process dies.
		this.service.callbacks.register(listener);
	}

	@Override
	public Bundle[] getBundles(int type) throws RemoteException
	{
		return null;
	}

	@Override
	public void sendData(final Bundle data) throws RemoteException
	{
		// Without a handler the incoming bundle is dropped and the call still returns normally.
		if (service.mHandler == null) {
			return;
		}
		// sendData runs on a binder pool thread; posting moves onMessage onto the thread whose
		// Looper the service handler was built with.
		service.mHandler.post(new Runnable()
			{
				@Override
				public final void run() {
					CmdBinder.this.service.onMessage(new CmdMessage(data));
				}
	
			});
	}

	/**
	 * 取消注册
	 */
	@Override
	public final void unregisterListener(ICmdServiceListener listener) throws RemoteException
	{
		this.service.callbacks.unregister(listener);
	}

	@Override
	public final boolean isCommandSupported(String cmd) throws RemoteException {
		return false;
	}

	@Override
	public Bundle sendCommand(int cmd, Bundle data) throws RemoteException
	{
		return null;
	}

	@Override
	public Bundle[] sendCommands(int cmd, Bundle data) throws RemoteException
	{
		return null;
	}

}
