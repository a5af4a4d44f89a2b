/*
 * Client side of the command channel. bind resolves a service for the action and binds it
 * explicitly; the connection callback then wraps the binder as ICmdService, registers a
 * ListenerStub and notifies the ConnectionListener. Bundles pushed by the service enter through
 * the stub and reach onMessage on this manager's handler. sendMessage, callCommand and
 * callCommands call the service directly and return false or null while there is no remote
 * service. unbind unregisters the stub before releasing the binding.
 */
package com.brisato.core.service.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.List;

public class CmdServiceManager
{
	final class ListenerStub extends ICmdServiceListener.Stub {
		@Override
		public final String getPackage() throws RemoteException {
			// An empty name still passes the service's null check, so broadcasts reach this stub
			// even without a context.
			return mContext == null ? "" : mContext.getPackageName();
		}
		@Override
		public final void onCommandReceived(final Bundle bundle) throws RemoteException {
			// Runs on a binder thread; once unbind clears bound, late pushes are dropped here
			// instead of being posted.
			if (mHandler == null || !bound) {
				return;
			}
			mHandler.post(new Runnable(){

				@Override
				public final void run() {
					if (bundle != null) {
						onMessage(new CmdMessage(bundle));
					}
				}
			}
					);
		}
	}
	
	final class CmdServiceConnection implements ServiceConnection {
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder binder) {
			// asInterface returns the CmdBinder itself when the service runs in this process, and
			// a proxy otherwise.
			remoteService = ICmdService.Stub.asInterface(binder);
			if (remoteService != null) {
				try {
					// A failed registration is only logged; connected and the listener callback
					// below still follow.
					remoteService.registerListener(callbackStub);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			connected = true;
			if (remoteService != null && listener != null) {
				listener.onConnectionChanged(true);
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			// Clearing connection makes isServiceEnable false, and a later bind then skips unbind
			// and creates a fresh connection.
			connection = null;
			remoteService = null;
			connected = false;
		}
	}
	
	protected Context mContext;
	
	protected ServiceConnection connection = null;
	
	protected ConnectionListener listener;
	
	protected boolean connected;
	
	protected ICmdServiceListener callbackStub = new ListenerStub();
	
	protected ICmdService remoteService;
	
	protected String TAG = "CmdServiceManager";
	
	public String action = "com.brisato.manager.cmd.service";
	
	/**
	 * Created with the manager, so onMessage runs on the constructing thread's Looper.
	 */
	protected Handler mHandler = new Handler();
	
	protected boolean bound = false;
	
	public CmdServiceManager(Context context) {
		this.mContext = context;
	}
	
	// the command code sent is always 6; the cmd argument is not used
	public final Bundle callCommand(int cmd, Bundle data) {
		if (this.remoteService == null) {
			return null;
		}
		Bundle bundle = null;
		try {
			bundle = this.remoteService.sendCommand(6, data);
			return bundle;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	// the command code sent is always 8; the cmd argument is not used
	public final Bundle[] callCommands(int cmd, Bundle data) {
		if (this.remoteService == null) {
			return null;
		}
		Bundle[] bundle = null;
		try {
			bundle = this.remoteService.sendCommands(8, data);
			return bundle;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	protected void onMessage(CmdMessage msg) {
		
	}

	public final void setConnectionListener(final ConnectionListener listener) {
		this.listener = listener;
	}
	
	public final boolean bind() {
		this.bound = true;
		Intent intent = new Intent(this.action);
		intent.putExtra("packageName", this.mContext.getPackageName());
		// Intent matching ignores extras, so this bare intent finds the same services as the one
		// that gets sent.
		List<ResolveInfo> list = this.mContext.getPackageManager().queryIntentServices(new Intent(action), 0);
		if (list == null || list.size() == 0) {
			return false;
		}
		ServiceInfo serviceInfo = null;
		Iterator<ResolveInfo> infoIterator = list.iterator();
		// A service from this package wins even when another package's match comes first in the
		// list.
		while (infoIterator.hasNext()) {
			ResolveInfo info = infoIterator.next();
			if (!info.serviceInfo.packageName.equals(this.mContext.getPackageName())) {
				continue;
			}
			serviceInfo = info.serviceInfo;
			break;
		}
		if (serviceInfo == null) {
			serviceInfo = list.get(0).serviceInfo; // none in this package: bind the first match by name
		}
		if (serviceInfo != null) {
			// Setting the resolved package and class makes the intent explicit, which bindService
			// needs for services.
			intent.setComponent(new ComponentName(serviceInfo.applicationInfo.packageName, serviceInfo.name));
		}
		if (this.mContext != null) {
			if (this.connection != null) {
				// unbind resets bound to false, so it is set back to true for the new binding.
				unbind();
				this.bound = true;
			}
			this.connection = new CmdServiceConnection();
			boolean success = this.mContext.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
			// A failed bind leaves no connection, so isServiceEnable stays false and a later
			// unbind skips unbindService.
			if (!success) {
				this.connection = null;
			}
			return success;
		}
		return false;
	}
	
	public final void unbind() {
		if (this.mContext != null && this.connection != null) {
			if (this.callbackStub != null && this.remoteService != null) {
				try {
					// Unregistering first stops the service's broadcasts to this stub while the
					// binding still holds.
					this.remoteService.unregisterListener(this.callbackStub);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			this.mContext.unbindService(this.connection);
		}
		this.connection = null;
		this.bound = false;
	}

	public final boolean sendMessage(CmdMessage msg) {
		if (this.remoteService == null) {
			return false;
		}
		boolean success = true;
		try {
			// A message built from a null bundle sends a 0 flag; the service then builds
			// CmdMessage(null), whose cmd is -1.
			this.remoteService.sendData(msg.data);
		} catch (RemoteException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public final boolean isServiceEnable() {
		// Both are checked because remoteService outlives unbind, while connection is cleared by
		// unbind and by a disconnect.
		return this.remoteService != null && this.connection != null;
	}
}
