/*
 * Binder callback contract that a client registers with the command service. The service asks each
 * listener for its package through getPackage and pushes message bundles through
 * onCommandReceived. asInterface picks the local Stub or a Proxy, and Proxy and Stub.onTransact
 * share the token, flag and code layout used by ICmdService.
 */
package com.brisato.core.service.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICmdServiceListener extends IInterface
{
	public static abstract class Stub extends Binder implements ICmdServiceListener
	{
		private static final class Proxy implements ICmdServiceListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote) {
				super();
				this.mRemote = remote;
			}
			
			@Override
			public final IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * transact with flags 0 blocks until the client handles the call, so CmdService's
			 * broadcast loop waits on each listener in turn; ListenerStub only posts and returns.
			 */
			@Override
			public final void onCommandReceived(Bundle bundle) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ICmdServiceListener.DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else
						data.writeInt(0);
					this.mRemote.transact(TRANSACTION_onCommandReceived, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getPackage() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getPackage, data, reply, 0);
					reply.readException();
					// A null string read here makes CmdService skip this listener during a
					// broadcast.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
		
		public Stub() {
			super();
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICmdServiceListener asInterface(IBinder ibinder)
		{
			ICmdServiceListener listener;
			if (ibinder == null)
				listener = null;
			else {
				IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
				if (iinterface == null || !(iinterface instanceof ICmdServiceListener))
					return new Proxy(ibinder);
				listener = (ICmdServiceListener) iinterface;
			}
			return listener;
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result;
			switch (code) {
			default:
				result = super.onTransact(code, data, reply, flags);
			break;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			case TRANSACTION_getPackage:
				data.enforceInterface(DESCRIPTOR);
				String pkg = getPackage();
				reply.writeNoException();
				reply.writeString(pkg);
				result = true;
				break;
			case TRANSACTION_onCommandReceived:
				data.enforceInterface(DESCRIPTOR);
				// The flag is read first, and a bundle is parsed only when the flag is nonzero.
				onCommandReceived(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				result = true;
			}
			return result;
		}
	}
	
	public static final String DESCRIPTOR = "com.brisato.core.service.manager.ICmdServiceListener";
	
	/**
	 * These codes must equal the case labels in onTransact; they can overlap ICmdService's codes
	 * because they go to a different binder.
	 */
	public int TRANSACTION_getPackage = 1;

	public int TRANSACTION_onCommandReceived = 2;
	public void onCommandReceived(Bundle bundle) throws RemoteException;
	public String getPackage() throws RemoteException;
}
