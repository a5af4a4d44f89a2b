/*
 * Binder contract between clients and the command service. asInterface gives callers either the
 * local Stub or a Proxy. Each Proxy method writes the interface token and its arguments into a
 * Parcel and transacts under a fixed code, and Stub.onTransact reads them back in the same order
 * and calls the matching method. A nullable bundle travels behind an int flag: 1 followed by the
 * bundle, or 0 alone. Replies from the Stub begin with the exception header that readException
 * checks.
 */
package com.brisato.core.service.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICmdService extends IInterface
{
	public static abstract class Stub extends Binder implements ICmdService
	{
		/**
		 * Used for a binder in another process: each call blocks in transact with flags 0 until
		 * the remote side replies, and both parcels are recycled in finally even when transact or
		 * readException throws.
		 */
		private static final class Proxy implements ICmdService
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
			
			@Override
			public final Bundle queryBundle(int cmd, long value) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The descriptor token lets enforceInterface on the receiving side reject
					// parcels meant for another interface.
					data.writeInterfaceToken(ICmdService.DESCRIPTOR);
					data.writeInt(cmd);
					data.writeLong(value);
					this.mRemote.transact(TRANSACTION_queryBundle, data, reply, 0);
					// readException rethrows an exception raised by the remote method before any
					// result is read.
					reply.readException();
					Bundle bundle;
					// A 0 flag means the service returned null; otherwise the bundle follows.
					if (reply.readInt() != 0)
						bundle = Bundle.CREATOR.createFromParcel(reply);
					else
						bundle = null;
					return bundle;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public final void registerListener(ICmdServiceListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ICmdService.DESCRIPTOR);
					IBinder ibinder;
					if (listener != null)
						ibinder = listener.asBinder();
					else
						ibinder = null;
					// A null listener is sent as a null binder, which the receiving asInterface
					// turns back into null.
					data.writeStrongBinder(ibinder);
					this.mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final Bundle[] getBundles(int type) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					this.mRemote.transact(TRANSACTION_getBundles, data, reply, 0);
					reply.readException();
					// createTypedArray returns null when the service wrote a null array, which
					// writeTypedArray marks with length -1.
					return reply.createTypedArray(Bundle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void sendData(Bundle bundle) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ICmdService.DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else
						data.writeInt(0);
					this.mRemote.transact(TRANSACTION_sendData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void unregisterListener(ICmdServiceListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					IBinder ibinder;
					if (listener != null)
						ibinder = listener.asBinder();
					else
						ibinder = null;
					data.writeStrongBinder(ibinder);
					this.mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isCommandSupported(String cmd) throws RemoteException
			{
				boolean support = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(cmd);
					this.mRemote.transact(TRANSACTION_isCommandSupported, data, reply, 0);
					reply.readException();
					// The service writes 1 for true and 0 for false after the exception header.
					if (reply.readInt() != 0)
						support = true;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return support;
			}

			@Override
			public final Bundle sendCommand(int cmd, Bundle data) throws RemoteException
			{
				Parcel sendData = Parcel.obtain();
				Parcel receiver = Parcel.obtain();
				try {
					sendData.writeInterfaceToken(DESCRIPTOR);
					// cmd goes before the flag and bundle, matching the read order in the
					// sendCommand case of onTransact.
					sendData.writeInt(cmd);
					if (data != null) {
						sendData.writeInt(1);
						data.writeToParcel(sendData, 0);
					} else
						sendData.writeInt(0);
					this.mRemote.transact(TRANSACTION_sendCommand, sendData, receiver, 0);
					receiver.readException();
					Bundle bundle;
					if (receiver.readInt() != 0)
						bundle = Bundle.CREATOR.createFromParcel(receiver);
					else
						bundle = null;
					return bundle;
				} finally {
					receiver.recycle();
					sendData.recycle();
				}
			}

			@Override
			public final Bundle[] sendCommands(int cmd, Bundle data) throws RemoteException
			{
				Parcel sendData = Parcel.obtain();
				Parcel receiver = Parcel.obtain();

				try {
					sendData.writeInterfaceToken(DESCRIPTOR);
					sendData.writeInt(cmd);
					if (data != null) {
						sendData.writeInt(1);
						data.writeToParcel(sendData, 0);
					} else
						sendData.writeInt(0);
					this.mRemote.transact(TRANSACTION_sendCommands, sendData, receiver, 0);
					receiver.readException();
					return receiver.createTypedArray(Bundle.CREATOR);
				} finally {
					receiver.recycle();
					sendData.recycle();
				}
			}

		}
		
		public Stub() {
			super();
			// attachInterface lets queryLocalInterface find this object, so in-process callers get
			// the Stub and skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static ICmdService asInterface(IBinder ibinder)
		{
			ICmdService cmdservice;
			if (ibinder == null)
				cmdservice = null;
			else {
				// Falls back to a Proxy when the binder lives in another process or its local
				// interface is not an ICmdService.
				IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
				if (iinterface == null || !(iinterface instanceof ICmdService))
					return new Proxy(ibinder);
				cmdservice = (ICmdService) iinterface;
			}
			return cmdservice;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// No known case assigns result, so it stays true; only the default branch can report
			// false for an unknown code.
			boolean result = true;
			switch (code) {
			default:
				result = super.onTransact(code, data, reply, flags);
			break;
			case INTERFACE_TRANSACTION:
				// Answers a descriptor query with the descriptor string.
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_registerListener:
				// enforceInterface reads the token written by the proxy and throws
				// SecurityException when it names another interface.
				data.enforceInterface(DESCRIPTOR);
				registerListener(ICmdServiceListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_unregisterListener:
				data.enforceInterface(DESCRIPTOR);
				unregisterListener(ICmdServiceListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_sendData:
				data.enforceInterface(DESCRIPTOR);
				Bundle sentData;
				if (data.readInt() != 0) {
					sentData = Bundle.CREATOR.createFromParcel(data);
				} else {
					sentData = null;
				}
				sendData(sentData);
				reply.writeNoException();
				break;
			case TRANSACTION_isCommandSupported:
				data.enforceInterface(DESCRIPTOR);
				boolean supported = isCommandSupported(data.readString());
				reply.writeNoException();
				reply.writeInt(supported ? 1 : 0);
				break;
			case TRANSACTION_getBundles:
				data.enforceInterface(DESCRIPTOR);
				Bundle[] bundles = getBundles(data.readInt());
				reply.writeNoException();
				// A null array is written as length -1, and the flag marks the elements as return
				// values.
				reply.writeTypedArray(bundles, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				break;
			case TRANSACTION_queryBundle:
				data.enforceInterface(DESCRIPTOR);
				// readInt runs before readLong because Java evaluates arguments left to right,
				// matching the proxy's write order.
				Bundle bundle = queryBundle(data.readInt(), data.readLong());
				reply.writeNoException();
				if (bundle != null) {
					reply.writeInt(1);
					bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else
					reply.writeInt(0);
				break;
			case TRANSACTION_sendCommand:
				data.enforceInterface(DESCRIPTOR);
				int cmdType = data.readInt();
				Bundle cmdData;
				if (data.readInt() != 0) {
					cmdData = Bundle.CREATOR.createFromParcel(data);
				} else {
					cmdData = null;
				}
				Bundle cmdResult = sendCommand(cmdType, cmdData);
				reply.writeNoException();
				if (cmdResult != null) {
					reply.writeInt(1);
					cmdResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else
					reply.writeInt(0);
				break;
				
			case TRANSACTION_sendCommands:
				data.enforceInterface(DESCRIPTOR);
				int cmdsType = data.readInt();
				Bundle cmdsData;
				// The test is the reverse of the sendCommand case, but the layout is the same: 0
				// means no bundle follows.
				if (data.readInt() == 0) {
					cmdsData = null;
				} else {
					cmdsData = Bundle.CREATOR.createFromParcel(data);
				}
				Bundle[] cmdsResult = sendCommands(cmdsType, cmdsData);
				reply.writeNoException();
				// Last case, so leaving the switch ends it without a break.
				reply.writeTypedArray(cmdsResult, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return result;
		}
		
	}

	public static final String DESCRIPTOR = "com.brisato.core.service.manager.ICmdService";

	/**
	 * Interface fields are implicitly public static final. Each code must match between Proxy and
	 * onTransact, and all lie at or above FIRST_CALL_TRANSACTION, which is 1.
	 */
	int TRANSACTION_getBundles = 5;

	int TRANSACTION_isCommandSupported = 4;

	int TRANSACTION_queryBundle = 6;

	int TRANSACTION_registerListener = 1;
	int TRANSACTION_sendCommand = 7;
	int TRANSACTION_sendCommands = 8;
	int TRANSACTION_sendData = 3;
	int TRANSACTION_unregisterListener = 2;
	public Bundle queryBundle(int cmd, long value) throws RemoteException;
	public void registerListener(ICmdServiceListener listener) throws RemoteException;
	public Bundle[] getBundles(int type) throws RemoteException;
	public void sendData(Bundle data) throws RemoteException;
	public void unregisterListener(ICmdServiceListener listener) throws RemoteException;
	public boolean isCommandSupported(String cmd) throws RemoteException;
	public Bundle sendCommand(int cmd, Bundle data) throws RemoteException;
	public Bundle[] sendCommands(int cmd, Bundle data) throws RemoteException;
}
