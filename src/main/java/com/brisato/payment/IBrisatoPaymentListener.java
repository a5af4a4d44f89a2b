/*
 * Defines the Binder IPC contract for payment and account callbacks, together with both of its
 * ends. A caller holding an IBinder goes through Stub.asInterface, which returns the object itself
 * when it lives in this process and otherwise wraps it in RemoteListenerProxy. The proxy writes
 * the interface token and each argument into a Parcel, transacts synchronously and rethrows any
 * remote exception from the reply. On the receiving side, Stub.onTransact checks the token, reads
 * the arguments in the same order and calls the matching abstract method. Both sides must agree on
 * the transaction codes, the argument order and the 1/0 flag placed before each nullable
 * Parcelable.
 */
package com.brisato.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method may be called across processes, so each one declares RemoteException for a dead or
 * failing binder.
 */
public interface IBrisatoPaymentListener extends IInterface {

    /**
     * The map is sent with Parcel.writeMap, so its keys and values must be types that Parcel can
     * write.
     */
    public abstract void onPaymentActivityRes(int resultCode, String url,
                                              PaymentOrder paymentOrder, Map map) throws RemoteException;

    public abstract void onPaymentStateUpdate(String orderId, int state)
            throws RemoteException;

    public abstract void onPaymentStateUpdateNew(PaymentOrder order, int state)
            throws RemoteException;

    public abstract void onAuthRes(BrisatoAccount account, int code)
            throws RemoteException;

    public abstract void onLoginRes(BrisatoAccount account, int code)
            throws RemoteException;

    public abstract void onRegisterRes(BrisatoAccount account, int code)
            throws RemoteException;

    public abstract void onAccountUpdate(BrisatoAccount account)
            throws RemoteException;

    /**
     * Across processes, the list is marshalled as a typed PaymentOrder list and rebuilt by the
     * receiver.
     */
    public abstract void onReceiveOrderList(List<PaymentOrder> listOrder)
            throws RemoteException;

    public abstract void onChargeStateUpdate(String orderId, int state)
            throws RemoteException;

    /**
     * Unlike the callbacks, these three calls return values, which the implementing side writes
     * into the reply.
     */
    public abstract String getPackageName() throws RemoteException;

    public abstract PaymentClient getPaymentClient() throws RemoteException;

    public abstract boolean isEnable() throws RemoteException;

    /**
     * The side that implements the callbacks subclasses this class; the proxy side never does.
     */
    public static abstract class Stub extends Binder implements
            IBrisatoPaymentListener {
        /**
         * Written as the interface token on every call and checked by enforceInterface, so both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.brisato.payment.IBrisatoPaymentListener";
        /**
         * The codes are wire identifiers: the proxy sends the same numbers that onTransact
         * switches on, so changing or reusing one breaks peers built against the old table. They
         * start at 1, the lowest code Binder allows for user transactions.
         */
        static final int TRANSACTION_onPaymentStateUpdate = 1;
        static final int TRANSACTION_onLoginRes = 2;
        static final int TRANSACTION_onRegisterRes = 3;
        static final int TRANSACTION_onReceiveOrderList = 4;
        static final int TRANSACTION_onAccountUpdate = 5;
        static final int TRANSACTION_onChargeStateUpdate = 6;
        static final int TRANSACTION_getPackageName = 7;
        static final int TRANSACTION_getPaymentClient = 8;
        static final int TRANSACTION_isEnable = 9;
        static final int TRANSACTION_onPaymentStateUpdateNew = 10;
        static final int TRANSACTION_onAuthRes = 11;
        static final int TRANSACTION_onPaymentActivityRes = 12;

        /**
         * attachInterface lets queryLocalInterface hand this stub straight to callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process that already implements the interface
         * is returned as is, so calls skip marshalling. Any other binder is wrapped in a proxy.
         */
        public static IBrisatoPaymentListener asInterface(IBinder obj) {
            IBrisatoPaymentListener iinterface;
            if (obj == null)
                iinterface = null;
            else {
                IInterface interfaceInfo = obj.queryLocalInterface(DESCRIPTOR);
                if ((interfaceInfo != null)
                        && ((interfaceInfo instanceof IBrisatoPaymentListener)))
                    iinterface = (IBrisatoPaymentListener) interfaceInfo;
                else {
                    iinterface = new RemoteListenerProxy(obj);
                }
            }
            return iinterface;
        }

        /**
         * Returns the stub itself, since the stub is the Binder object handed to other processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case checks the token, reads arguments in exactly the order the proxy wrote
         * them, calls the method, and writes the no-exception marker before any return value.
         * Unknown codes go to Binder's default handling, whose result is returned; every code
         * handled here returns true.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only the onAuthRes case uses this; it stays null when that call's presence flag is
            // 0.
            BrisatoAccount account = null;
            boolean result = true;
            switch (code) {
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
                case TRANSACTION_onPaymentStateUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    onPaymentStateUpdate(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onLoginRes:
                    data.enforceInterface(DESCRIPTOR);
                    BrisatoAccount loginAccount;
                    // A nonzero flag means an account follows. The result code is read only after
                    // the account, so the read order matches the proxy's write order.
                    if (0 != data.readInt())
                        loginAccount = BrisatoAccount.CREATOR.createFromParcel(data);
                    else {
                        loginAccount = null;
                    }
                    onLoginRes(loginAccount, data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onRegisterRes:
                    data.enforceInterface(DESCRIPTOR);
                    BrisatoAccount registeredAccount;
                    if (0 != data.readInt())
                        registeredAccount = BrisatoAccount.CREATOR.createFromParcel(data);
                    else {
                        registeredAccount = null;
                    }
                    onRegisterRes(registeredAccount, data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onReceiveOrderList:
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list from the typed-list encoding that the proxy wrote with
                    // writeTypedList.
                    List<PaymentOrder> orderList = data.createTypedArrayList(PaymentOrder.CREATOR);
                    onReceiveOrderList(orderList);
                    reply.writeNoException();
                    break;

                case TRANSACTION_onAccountUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    BrisatoAccount updatedAccount = null;
                    // Without the flag the account stays null, so the implementation must accept a
                    // null account.
                    if (0 != data.readInt())
                        updatedAccount = BrisatoAccount.CREATOR
                                .createFromParcel(data);

                    onAccountUpdate(updatedAccount);
                    reply.writeNoException();
                    break;
                case TRANSACTION_onChargeStateUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    onChargeStateUpdate(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getPackageName:
                    data.enforceInterface(DESCRIPTOR);
                    // The reply holds the no-exception marker and then the string, which is the
                    // order in which the proxy's getPackageName reads them.
                    String packageName = getPackageName();
                    reply.writeNoException();
                    reply.writeString(packageName);
                    break;

                case TRANSACTION_getPaymentClient:
                    data.enforceInterface(DESCRIPTOR);
                    PaymentClient paymentClient = getPaymentClient();
                    reply.writeNoException();
                    // A 1 or 0 flag comes before the client so the proxy can return null.
                    // writeToParcel gets flag 1, which marks the object as a return value.
                    if (paymentClient != null) {
                        reply.writeInt(1);
                        paymentClient.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_isEnable:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnable = isEnable();
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0, and the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(isEnable ? 1 : 0);
                    break;
                case TRANSACTION_onPaymentStateUpdateNew:
                    data.enforceInterface(DESCRIPTOR);
                    PaymentOrder paymentOrder = null;
                    if (0 != data.readInt())
                        paymentOrder = PaymentOrder.CREATOR
                                .createFromParcel(data);

                    onPaymentStateUpdateNew(paymentOrder, data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onAuthRes:
                    data.enforceInterface(DESCRIPTOR);

                    // Fills the account declared at the top of the method only when the flag is
                    // nonzero; the result code is read after it.
                    if (0 != data.readInt())
                        account = BrisatoAccount.CREATOR.createFromParcel(data);
                    onAuthRes(account, data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onPaymentActivityRes:
                    data.enforceInterface(DESCRIPTOR);
                    PaymentOrder resultOrder = null;
                    // Reads the result code, the url, then the order's flag and the order itself,
                    // matching the proxy's write sequence.
                    int resultCode = data.readInt();
                    String url = data.readString();
                    if (0 != data.readInt())
                        resultOrder = PaymentOrder.CREATOR
                                .createFromParcel(data);
                    // The map's values are loaded with this class's class loader, so the classes
                    // of any Parcelable values must be visible to it.
                    HashMap extra = data.readHashMap(getClass()
                            .getClassLoader());
                    onPaymentActivityRes(resultCode, url, resultOrder,
                            extra);
                    reply.writeNoException();
                    break;
                // Answers Binder's descriptor query with DESCRIPTOR; no interface token is checked
                // for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
            }
            return result;
        }

        /**
         * Runs in the calling process and turns each method call into a synchronous transaction on
         * the remote binder; the only state it holds is that binder.
         */
        static final class RemoteListenerProxy implements
                IBrisatoPaymentListener {
            private IBinder remote;

            RemoteListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the wrapped remote binder, so callers can compare listeners or register a
             * death recipient on it.
             */
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * Every proxy method follows the same pattern. It obtains two pooled parcels, writes
             * the token and arguments, and transacts with flags 0 so the call blocks until the
             * other side returns. It then rethrows any exception recorded in the reply and reads
             * the results before the parcels are recycled in finally.
             */
            public final String getPackageName() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPackageName, data, reply, 0);
                    // readException throws if the remote implementation reported an exception, so
                    // the string below is read only on success.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public final PaymentClient getPaymentClient()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                PaymentClient paymentClient = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPaymentClient, data, reply,
                            0);
                    reply.readException();
                    // A 0 flag means the remote side returned null.
                    if (0 != reply.readInt()) {
                        paymentClient = PaymentClient.CREATOR
                                .createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return paymentClient;
            }

            public final boolean isEnable() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnable, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt())
                        result = true;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public final void onAccountUpdate(BrisatoAccount account)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nullable arguments are preceded by 1 or 0 to mark presence, and the account
                    // is written with flag 0 because it is an argument rather than a return value.
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onAccountUpdate, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onLoginRes(BrisatoAccount account, int code)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The code goes after the account so that the stub's reads line up.
                    _data.writeInt(code);
                    remote.transact(TRANSACTION_onLoginRes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onRegisterRes(BrisatoAccount account, int code)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(code);
                    remote.transact(TRANSACTION_onRegisterRes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onReceiveOrderList(List<PaymentOrder> listOrder)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Pairs with the stub's createTypedArrayList, which rebuilds each element
                    // through PaymentOrder.CREATOR.
                    _data.writeTypedList(listOrder);
                    remote.transact(TRANSACTION_onReceiveOrderList, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onPaymentStateUpdateNew(PaymentOrder order,
                                                      int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (order != null) {
                        _data.writeInt(1);
                        order.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_onPaymentStateUpdateNew, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onPaymentStateUpdate(String orderId, int state)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(orderId);
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_onPaymentStateUpdate, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onAuthRes(BrisatoAccount account, int code)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(code);
                    remote.transact(TRANSACTION_onAuthRes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onPaymentActivityRes(int resultCode, String url,
                                                   PaymentOrder paymentOrder, Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here is fixed by the stub's reads: code, url, the order's
                    // flag and order, then the map. writeMap throws for keys or values that Parcel
                    // cannot write.
                    _data.writeInt(resultCode);
                    _data.writeString(url);
                    if (paymentOrder != null) {
                        _data.writeInt(1);
                        paymentOrder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeMap(map);
                    remote.transact(TRANSACTION_onPaymentActivityRes, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as onPaymentStateUpdate but sent with its own code, so the stub routes it
             * to onChargeStateUpdate.
             */
            public final void onChargeStateUpdate(String orderId, int state)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(orderId);
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_onChargeStateUpdate, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
