/*
 * Finds services that answer the action strings in servicePackages, binds each one that passes
 * validation, and tracks each as a ServiceUnit in units. connectServices runs discovery and
 * binding. UnitConnection receives each bind result, and once every remaining unit is connected it
 * sorts the units and picks primaryUnit, localUnit, supportUnit and exInputUnit. ServiceProxy
 * gives callers one IBluexService whose calls go to the unit that holds the matching role, while
 * each bound service reports back through its own ListenerProxy, which forwards events to the
 * ServiceCallback. connState is 0 for failed or dropped, 1 for connected and 2 for a bind that was
 * requested but has not answered yet.
 */
package com.brisato.lib.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.lib.BTDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ServiceUnitManager {
	/**
	 * Intent action strings queried by isServiceAvailable and connectServices, in list order. The
	 * field is static and filled once in the static block below, so every manager instance shares
	 * the same list.
	 */
	private static List<String> servicePackages = new ArrayList<String>();
	/**
	 * Target of handleExternalInput2 in ServiceProxy. Role 3 marks it, except when the same unit
	 * is also primary and keeps role 1.
	 */
	ServiceUnit exInputUnit;
	/**
	 * Unit whose package equals this app's own package (set in bindUnit), or otherwise the primary
	 * unit chosen in onServiceConnected. Device-management calls go to it, and it is the only unit
	 * whose error callbacks are forwarded.
	 */
	ServiceUnit localUnit;
	private Context mContext;
	/**
	 * Unit with role 1. It serves most ServiceProxy calls and most state callbacks. It is chosen
	 * as the first unit after sorting in onServiceConnected, or replaced by setActiveUnit.
	 */
	ServiceUnit primaryUnit;
	/**
	 * Target of sendInputEvent. It has role 2 unless it is also the primary unit.
	 */
	ServiceUnit supportUnit;
	/**
	 * Units with a bind requested or active. unbindUnit removes entries, so loops that may unbind
	 * iterate over a copy to avoid a ConcurrentModificationException.
	 */
	List<ServiceUnit> units;
	/**
	 * Decides in connectServices whether a discovered unit may be bound now.
	 */
	PassListValidator validator;
	ControllerServiceImpl.ServiceCallback callback;

	private ServiceProxy serviceProxy;

	static {
		servicePackages.add("com.brisato.service");
		servicePackages.add("com.oppo.service");
		servicePackages.add("com.brisato.telecom.service");
	}

	public ServiceUnitManager(Context context, ControllerServiceImpl.ServiceCallback callback) {
		mContext = context;
		units = new ArrayList<ServiceUnit>();
		validator = new PassListValidator(mContext);
		serviceProxy = new ServiceProxy();
		this.callback = callback;
	}

	/**
	 * Drops failed units (state 0) and reports the overall state. The result is -1 when no unit is
	 * left, 1 when every remaining unit is connected, and 0 while any unit is still pending.
	 * Example: states 1, 0, 2 unbind the failed unit, leaving size 2 with 1 connected, so the
	 * result is 0. When the pending unit later reaches state 1, size 2 equals count 2 and the
	 * result is 1.
	 */
	private int checkConnections() {
		int result = 0;
		List<ServiceUnit> newList = new ArrayList<ServiceUnit>();
		newList.addAll(units);
		int connectCount = 0;
		for (Iterator<ServiceUnit> it = newList.iterator(); it.hasNext();) {
			ServiceUnit unit = it.next();
			// unbindUnit removes the unit from units, so the size checks below see only pending or
			// connected units.
			if (unit.connState == 0) {
				unbindUnit(unit);
			} else if (unit.connState == 1) {
				connectCount++;
			}
		}
		if (units.size() == 0) {
			Log.e(GlobalLog.LOG_TAG, "ALL SERVICE CONNECT FAILED");
			result = -1;
		} else if (units.size() == connectCount) {
			Log.i(GlobalLog.LOG_TAG, "SERVICE CONN SUCC: " + connectCount);
			result = 1;
		}
		return result;
	}

	/**
	 * Starts an asynchronous bind for one unit. The result arrives later in
	 * UnitConnection.onServiceConnected.
	 */
	private void bindUnit(ServiceUnit serviceUnit) {
		if (serviceUnit != null) {
			// Units from packages with this prefix are flagged as official; the flag is read
			// elsewhere, for example by the sort comparator.
			if (serviceUnit.packageName.startsWith("com.brisato")) {
				serviceUnit.officialService = true;
			}
			// A unit hosted in this app's own package becomes localUnit, which device-management
			// calls and error callbacks depend on.
			if (TextUtils.equals(mContext.getPackageName(), serviceUnit.packageName)) {
				localUnit = serviceUnit;
			}
			if (mContext != null) {
				serviceUnit.connection = new UnitConnection(serviceUnit);
				// The unit is marked pending and added before bindService, so it is already in
				// units when the connection callback runs, and checkConnections counts it as not
				// yet connected.
				serviceUnit.connState = 2;
				units.add(serviceUnit);
				Intent intent = new Intent("com.brisato.service");
				// An explicit component from the resolved service info targets this exact service,
				// even though other packages answer the same action.
				intent.setComponent(new ComponentName(serviceUnit.packageName, serviceUnit.resolveInfo.serviceInfo.name));
				intent.putExtra("packageName", serviceUnit.packageName);
				// A refused bind is removed at once so that checkConnections does not wait on a
				// unit that will never connect.
				if (!mContext.bindService(intent, serviceUnit.connection, Context.BIND_AUTO_CREATE)) {
					Log.w(GlobalLog.LOG_TAG, "BIND SERVICE FAILED: " + serviceUnit.packageName);
					units.remove(serviceUnit);
				}
			}
		}
	}

	/**
	 * Returns true as soon as any action in servicePackages resolves to at least one installed
	 * service, and false if none does or the list is empty.
	 */
	public static boolean isServiceAvailable(Context context) {
		boolean found = false;
		Iterator<String> i = servicePackages.iterator();
		while (true) {
			if (i.hasNext()) {
				List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(
						new Intent(i.next()), 0);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					found = true;
					break;
				}
			} else {
				break;
			}
		}
		return found;
	}

	/**
	 * Unbinds and forgets one unit. Each missing precondition is only logged, and the unit then
	 * stays in units.
	 */
	protected final synchronized void unbindUnit(ServiceUnit unit) {
		if (unit == null) {
			Log.e(GlobalLog.LOG_TAG, "unregister failed: cannot find service unit");
		} else if (unit.connection == null) {
			Log.e(GlobalLog.LOG_TAG, "unregister failed: cannot find service connection");
		} else if (mContext == null) {
			Log.e(GlobalLog.LOG_TAG, "unregister failed: connext is null");
		} else {
			mContext.unbindService(unit.connection);
			units.remove(unit);
		}
	}

	/**
	 * Moves a role to the unit whose packageName and serviceName both match exactly. type 1 means
	 * primary, 2 support and 3 external input; any other type, or no match, changes nothing.
	 */
	public final synchronized void setActiveUnit(String packageName, String serviceName, int type) {
		ServiceUnit selectedUnit = null;
		if (units != null && units.size() != 0) {
			List<ServiceUnit> newList = new ArrayList<ServiceUnit>();
			newList.addAll(units);
			Iterator<ServiceUnit> it = newList.iterator();
			while (it.hasNext()) {
				ServiceUnit tempUnit = it.next();
				if (tempUnit != null && tempUnit.packageName != null && tempUnit.packageName.equals(packageName)
						&& serviceName != null && TextUtils.equals(serviceName, tempUnit.serviceName)) {
					selectedUnit = tempUnit;
					break;
				}
			}
		}
		if (selectedUnit == null) {
			Log.w("ServiceManager", "CANNOT FIND SERVICE UNIT: " + packageName + ":" + serviceName);
		} else {
			switch (type) {
				case 1:
					// The previous primary always loses its role, because role 1 outranks the
					// others.
					if (selectedUnit != primaryUnit && primaryUnit != null) {
						primaryUnit.role = 0;
					}
					primaryUnit = selectedUnit;
					primaryUnit.role = 1;
					break;
				case 2:
					// The previous support unit is reset only if it still holds role 2. If that
					// unit is also primary, its role 1 is kept.
					if (selectedUnit != supportUnit && supportUnit != null && supportUnit.role == 2) {
						supportUnit.role = 0;
					}
					supportUnit = selectedUnit;
					supportUnit.role = 2;
					break;
				case 3:
					// Same rule as for support: a previous holder that is also primary keeps role
					// 1.
					if (selectedUnit != exInputUnit && exInputUnit != null && exInputUnit.role == 3) {
						exInputUnit.role = 0;
					}
					exInputUnit = selectedUnit;
					exInputUnit.role = 3;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Unbinds every unit, iterating over a copy because unbindUnit removes from units.
	 */
	public final void unbindAll() {
		if (units != null) {
			List<ServiceUnit> newList = new ArrayList<ServiceUnit>();
			newList.addAll(units);
			Iterator<ServiceUnit> it = newList.iterator();
			while (it.hasNext()) {
				unbindUnit(it.next());
			}
		}
		// Clearing also drops units that unbindUnit could not unbind, such as those without a
		// connection.
		units.clear();
	}

	public final ServiceProxy getServiceProxy() {
		return serviceProxy;
	}

	public final boolean hasUnits() {
		return units.size() > 0;
	}

	/**
	 * Returns a snapshot, so callers can iterate without being affected by later binds or unbinds.
	 */
	public final synchronized List<ServiceUnit> getUnits() {
		List<ServiceUnit> ret = new ArrayList<ServiceUnit>();
		ret.addAll(units);
		return ret;
	}

	/**
	 * Discovers, validates and binds services. filterSevice, when non-null, keeps only the unit
	 * whose packageName equals it. Returns false when nothing can be bound, and true when every
	 * bound unit is connected or some are still pending; a pending result is reported later
	 * through UnitConnection.
	 */
	public final boolean connectServices(String filterSevice) {
		if (mContext != null) {
			boolean result;
			// Existing bindings are released first, so each call starts from an empty units list.
			if (units.size() > 0) {
				unbindAll();
			}
			List<ServiceUnit> matchUnits = new ArrayList<ServiceUnit>();
			Iterator<String> i = servicePackages.iterator();
			while (true) {
				if (!i.hasNext()) {
					break;
				}
				String servicePackage = i.next();
				List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentServices(
						new Intent(servicePackage), 0);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					for (ResolveInfo resolveInfo : resolveInfos) {
						// One unit is created per resolved service, so one action can yield
						// several units from different packages.
						ServiceUnit serviceUnit = new ServiceUnit(servicePackage, resolveInfo);
						if (filterSevice == null || TextUtils.equals(filterSevice, serviceUnit.packageName)) {
							matchUnits.add(serviceUnit);
						}
					}
				}
			}
			Log.i(GlobalLog.LOG_TAG, "match intents: " + matchUnits.size());
			// With no match but a null callback, the method goes on: units stays empty,
			// checkConnections returns -1, and false is returned.
			if (matchUnits.size() == 0 && callback != null) {
				callback.onNoServiceFound();
				return false;
			}
			Iterator<ServiceUnit> j = matchUnits.iterator();
			while (j.hasNext()) {
				ServiceUnit serviceUnit = j.next();
				// A unit that fails local validation is still bound if the stored pass list names
				// it.
				if (!validator.isValidLocal(serviceUnit)) {
					GlobalLog.e("NO PASS VALIDATION LOCAL: " + serviceUnit);
					// A unit failing local validation may still be listed in the stored pass list
					int passed;
					if (serviceUnit != null && validator.prefs != null) {
						String packageName = serviceUnit.packageName;
						String signature = validator.getSignature(serviceUnit.packageName);
						// Builds the pass-list key as package name, then '#', then signature. For
						// example, package "a.b" with signature "S1" gives "a.b#S1".
						String entry = new StringBuilder(String.valueOf(packageName)).append("#").append(signature)
								.toString();
						String passList = validator.prefs.getString("passlist", "");
						// The check is a substring search over the whole stored string, not an
						// exact match per entry.
						passed = passList != null && passList.contains(entry) ? 1 : 0;
					} else {
						passed = 0;
					}
					if (passed == 0) {
						// Not bound now; validated in the background instead
						new Thread() {
							@Override
							public final void run() {
								if (validator != null && serviceUnit != null && validator.validateRemote(serviceUnit) == 0) {
								}
							}
						}.start();
						// Skips bindUnit for this unit.
						continue;
					}
				}
				bindUnit(serviceUnit);
			}
			// Right after bindService, units usually still have state 2 until their connection
			// callbacks run, so the result is often 0.
			int srvState = checkConnections();
			if (srvState == -1) {
				notifyCallback(false);
				result = false;
			} else if (srvState == 1) {
				notifyCallback(true);
				result = true;
			} else {
				result = true;
			}
			return result;
		}
		Log.e(GlobalLog.LOG_TAG, "Why mContext is null?");
		return false;
	}

	/**
	 * Converts the boolean to the callback's int form: 1 means connected, 0 means not connected.
	 */
	final void notifyCallback(boolean connected) {
		if (callback != null) {
			callback.onServiceConnectResult(connected ? 1 : 0);
		}
	}

	/**
	 * Binder object registered with one service so that the service can call back into this app.
	 * It forwards each call to outer.callback. Events tied to shared state pass only when unit is
	 * the current primary, and error reports pass only when it is the localUnit. Raw input events
	 * pass from any unit. With no callback, queries return null, false or 0.
	 */
	final class ListenerProxy extends IBluexListener.Stub {
		private ServiceUnitManager outer;
		private ServiceUnit unit;

		public ListenerProxy(ServiceUnit serviceUnit) {
			outer = ServiceUnitManager.this;
			unit = serviceUnit;
		}

		public final Bundle[] getBundleData(Bundle bundle) throws RemoteException {
			return outer.callback != null ? outer.callback.getBundleData(bundle) : null;
		}

		public final int[] getCurrentCursorState() throws RemoteException {
			// Cursor state is returned only to the primary service; other units get null.
			return (outer.callback == null || unit != outer.primaryUnit) ? null : outer.callback.getCurrentCursorState();
		}

		public final int getEnterKeyCode() throws RemoteException {
			// With no callback, the enter key defaults to KEYCODE_BUTTON_X.
			return outer.callback != null ? outer.callback.getEnterKeyCode() : KeyEvent.KEYCODE_BUTTON_X;
		}

		public final String getPackageName() throws RemoteException {
			return outer.callback != null ? outer.callback.getPackageName() : null;
		}

		public final Bundle getState() throws RemoteException {
			return outer.callback != null ? outer.callback.getState() : null;
		}

		public final String getToken() throws RemoteException {
			return outer.callback != null ? outer.callback.getToken() : null;
		}

		public final boolean isCursorReady() throws RemoteException {
			return outer.callback != null ? outer.callback.isCursorReady() : false;
		}

		public final boolean isCursorShow() throws RemoteException {
			return outer.callback != null ? outer.callback.isCursorShow() : false;
		}

		public final int isEnable() throws RemoteException {
			return outer.callback != null ? outer.callback.isEnable() : 0;
		}

		public final boolean isEnableLR2() throws RemoteException {
			return outer.callback != null ? outer.callback.isEnableLR2() : false;
		}

		public final int isIME() throws RemoteException {
			return outer.callback != null ? outer.callback.isIME() : 0;
		}

		public final void onAccEvent(AccEvent[] accEvents) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onAccEvent(accEvents);
			}
		}

		public final void onBluetoothStateChange(int bluetoothState) throws RemoteException {
			// Only the primary unit may report Bluetooth state, so several bound services cannot
			// overwrite each other.
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onBluetoothStateChange(bluetoothState);
			}
		}

		public final void onControllerStateChange(int playerOrder, int state, BTDevice dev) throws RemoteException {
			GlobalLog.d("ON CONTROLLER CHANGE: " + state);
			if (outer.callback != null && unit == outer.primaryUnit) {
				GlobalLog.d("ON CONTROLLER CHANGE2: " + state);
				outer.callback.onControllerStateChange(playerOrder, state, dev);
			}
		}

		public final void onCursorSpeedChanged(int speed, int interval) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onCursorSpeedChanged(speed, interval);
			}
		}

		public final void onError(String msg) throws RemoteException {
			// Errors are forwarded only from localUnit.
			if (outer.callback != null && unit == outer.localUnit) {
				outer.callback.onError(msg);
			}
		}

		public final void onErrorReportReady(int playerOrder, String msg) throws RemoteException {
			if (outer.callback != null && unit == outer.localUnit) {
				outer.callback.onErrorReportReady(playerOrder, msg);
			}
		}

		public final void onExternalDeviceUpdate(BTDevice[] devices) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onExternalDeviceUpdate(devices);
			}
		}

		/**
		 * Motion and input events pass from any unit, unlike the primary-only state callbacks.
		 */
		public final void onGyroEvent(GyroEvent[] gyroEvents) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onGyroEvent(gyroEvents);
			}
		}

		public final void onInputViewResult(String input, int code) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onInputViewResult(input, code);
			}
		}

		public final void onKeyEvent(ControllerKeyEvent[] keyEvents) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onKeyEvent(keyEvents);
			}
		}

		public final void onKeyStateUpdate(int playerOrder, int[] states) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onKeyStateUpdate(playerOrder, states);
			}
		}

		public final void onMotionSenseDataChanged(Bundle bundle) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onMotionSenseDataChanged(bundle);
			}
		}

		public final void onMouseEvent(Bundle bundle) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onMouseEvent(bundle);
			}
		}

		public final void onRevCtrlCmd(Bundle bundle) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.onRevCtrlCmd(bundle);
			}
		}

		public final void onStickEvent(StickEvent[] stickEvents) throws RemoteException {
			if (outer.callback != null) {
				GlobalLog.d("STICK EVENT: " + stickEvents);
				outer.callback.onStickEvent(stickEvents);
			}
		}

		public final void onTouchEvent(Bundle bundle) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onTouchEvent(bundle);
			}
		}

		public final void onVirtualServiceState(int state) throws RemoteException {
			if (outer.callback != null) {
				outer.callback.onVirtualServiceState(state);
			}
		}

		public final void setCursorModeForce(boolean force) throws RemoteException {
			if (outer.callback != null && unit == outer.primaryUnit) {
				outer.callback.setCursorModeForce(force);
			}
		}
	}

	/**
	 * In-process IBluexService that routes each call to the unit holding the relevant role. Most
	 * calls go to primaryUnit. Device management goes to localUnit, sendInputEvent to supportUnit
	 * and handleExternalInput2 to exInputUnit, while getDeviceList and resetCurrentApp go to every
	 * unit. When the target unit or its service is missing, calls do nothing or return false,
	 * null, 0 or -1.
	 */
	final class ServiceProxy implements IBluexService {
		private ServiceUnitManager outer = ServiceUnitManager.this;

		/**
		 * There is no binder behind this object: it is only called directly inside this process.
		 */
		public final IBinder asBinder() {
			return null;
		}

		public final void configure(int flag) throws RemoteException {
			if (outer.localUnit != null && outer.localUnit.service != null) {
				outer.localUnit.service.configure(flag);
			}
		}

		public final boolean connectController(BTDevice btDevice) throws RemoteException {
			// Controller connection is managed by localUnit, not by the primary unit.
			return (outer.localUnit == null || outer.localUnit.service == null) ? false : outer.localUnit.service.connectController(btDevice);
		}

		/**
		 * Several interface methods are implemented as no-ops or fixed results in this proxy.
		 */
		public final void connectVirutalService(String name, int flag) throws RemoteException {}

		public final void controllMotor(int playerOrder, int motor, int value) throws RemoteException {}

		public final boolean controllMotor2(int playerOrder, int motor, int frequency, long duration) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.controllMotor2(playerOrder, motor, frequency, duration);
		}

		public final void deleteDevice(String address) throws RemoteException {
			if (outer.localUnit != null && outer.localUnit.service != null) {
				outer.localUnit.service.deleteDevice(address);
			}
		}

		public final boolean disconnectController(BTDevice btDevice) throws RemoteException {
			return (outer.localUnit == null || outer.localUnit.service == null) ? false : outer.localUnit.service
					.disconnectController(btDevice);
		}

		public final void disconnectVirtualService(int serviceCode) throws RemoteException {}

		public final boolean enableGlobalControll(boolean enable, String packageName) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.enableGlobalControll(enable, packageName);
		}

		public final AccEvent getAccEvent(int playerOrder) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getAccEvent(playerOrder);
		}

		public final int getClassVersion() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.getClassVersion();
		}

		public final BTDevice getDeviceByPlayerOrder(int playerOrder) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getDeviceByPlayerOrder(playerOrder);
		}

		public final byte[] getDeviceDescriptor(int deviceId) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getDeviceDescriptor(deviceId);
		}

		public final int[] getDeviceKeyMap(int deviceId) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getDeviceKeyMap(deviceId);
		}

		public final BTDevice[] getDeviceList() throws RemoteException {
			// Concatenates the device lists of every connected unit in units order. It returns an
			// empty array, not null, when no unit reports devices.
			List<BTDevice> devices = new ArrayList<BTDevice>();
			List<ServiceUnit> newUnits = new ArrayList<ServiceUnit>();
			newUnits.addAll(outer.units);
			for (Iterator<ServiceUnit> i = newUnits.iterator(); i.hasNext();) {
				ServiceUnit elem = i.next();
				if (elem != null && elem.service != null) {
					BTDevice deviceList[] = elem.service.getDeviceList();
					if (deviceList != null && deviceList.length > 0) {
						for (BTDevice device : deviceList) {
							devices.add(device);
						}
					}
				}
			}
			return devices.toArray(new BTDevice[devices.size()]);
		}

		public final GyroEvent getGyroEvent(int playerNum) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getGyroEvent(playerNum);
		}

		public final int getKeyState(int playerOrder, int keycode) throws RemoteException {
			// -1 here, unlike the 0 defaults elsewhere, signals that no primary service is
			// available.
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? -1 : outer.primaryUnit.service
					.getKeyState(playerOrder, keycode);
		}

		public final int getKeyState2(int playerOrder) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.getKeyState2(playerOrder);
		}

		public final int[] getKeyStateMap(int playerOrder) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getKeyStateMap(playerOrder);
		}

		public final int getMouseSpeed() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.getMouseSpeed();
		}

		public final ControllerServiceState getServiceState() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getServiceState();
		}

		public final Bundle[] getServiceState2(int key, Bundle bundle) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getServiceState2(key, bundle);
		}

		public final String getServiceToken() throws RemoteException {
			return null;
		}

		public final int getServiceVersion() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.getServiceVersion();
		}

		public final float getStickState(int playerOrder, int axis) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0F : outer.primaryUnit.service
					.getStickState(playerOrder, axis);
		}

		public final StickEvent getStickState2(int playerOrder) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? null : outer.primaryUnit.service
					.getStickState2(playerOrder);
		}

		public final boolean handleExternalInput(BrisatoInputEvent event, String text, int arg1, int arg2)
				throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.handleExternalInput(event, text, arg1, arg2);
		}

		public final boolean handleExternalInput2(Bundle item, Bundle state) throws RemoteException {
			// Only the external-input unit handles this call.
			return (outer.exInputUnit == null || outer.exInputUnit.service == null) ? false : outer.exInputUnit.service
					.handleExternalInput2(item, state);
		}

		public final int hasDeviceConnected() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.hasDeviceConnected();
		}

		public final void hideInputView() throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.hideInputView();
			}
		}

		public final boolean isInputViewShow() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.isInputViewShow();
		}

		public final boolean isSDKClient(String packageName) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.isSDKClient(packageName);
		}

		public final int isSupportExternalEvent() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.isSupportExternalEvent();
		}

		public final boolean isSupportInput() throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.isSupportInput();
		}

		public final int isSupportSdk(int sdkVersion) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.isSupportSdk(sdkVersion);
		}

		public final void notifyBrisatoInput(String packageName, int playerNum) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.notifyBrisatoInput(packageName, playerNum);
			}
		}

		public final int openDeviceManagerUI(Bundle bundle) throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? 0 : outer.primaryUnit.service
					.openDeviceManagerUI(bundle);
		}

		/**
		 * No-op here: each unit registers its own ListenerProxy in onServiceConnected.
		 */
		public final void registerListener(IBluexListener listener) throws RemoteException {
		}

		public final void requestErrorReport(int playerNum) throws RemoteException {
			if (outer.localUnit != null && outer.localUnit.service != null) {
				outer.localUnit.service.requestErrorReport(playerNum);
			}
		}

		public final void resetCurrentApp() throws RemoteException {
			// Tells every connected unit to reset, iterating over a copy of units.
			List<ServiceUnit> copyList = new ArrayList<ServiceUnit>();
			copyList.addAll(outer.units);
			for (Iterator<ServiceUnit> i = copyList.iterator(); i.hasNext();) {
				ServiceUnit elem = i.next();
				if (elem != null && elem.service != null) {
					elem.service.resetCurrentApp();
				}
			}
		}

		public final synchronized void sendCtrlCmd(Bundle bundle) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.sendCtrlCmd(bundle);
			}
		}

		public final boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException {
			// Input events go to supportUnit, which onServiceConnected picks for its reported
			// support flag.
			return (outer.supportUnit == null || outer.supportUnit.service == null) ? false : outer.supportUnit.service
					.sendInputEvent(event);
		}

		public final boolean sendVirtualData(byte[] data) throws RemoteException {
			return false;
		}

		public final void setCursorState(String packageName, boolean show, int flag) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setCursorState(packageName, show, flag);
			}
		}

		public final void setMouseSpeed(int speed) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setMouseSpeed(speed);
			}
		}

		public final void setBrisatoIMEShow(boolean show) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setBrisatoIMEShow(show);
			}
		}

		public final void setBrisatoPlayer(boolean player) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setBrisatoPlayer(player);
			}
		}

		public final void setPlayerOrder(int playerNum, int type) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setPlayerOrder(playerNum, type);
			}
		}

		public final void setSystemCursorMode(boolean cursorMode) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.setSystemCursorMode(cursorMode);
			}
		}

		public final boolean startInputView(String text, String targetPackage, int width, int height)
				throws RemoteException {
			return (outer.primaryUnit == null || outer.primaryUnit.service == null) ? false : outer.primaryUnit.service
					.startInputView(text, targetPackage, width, height);
		}

		public final void startVirtualService(int serviceCode) throws RemoteException {
		}

		public final void stopVietualService(int serviceCode) throws RemoteException {
		}

		public final void switchMod(int mode, int flag) throws RemoteException {
		}

		public final void unregisterListener(IBluexListener listener) throws RemoteException {
		}

		public final void updateDeviceInfo(BTDevice btDevice) throws RemoteException {
			if (outer.localUnit != null && outer.localUnit.service != null) {
				outer.localUnit.service.updateDeviceInfo(btDevice);
			}
		}

		public final synchronized void updateSdkState(Bundle bundle) throws RemoteException {
			if (outer.primaryUnit != null && outer.primaryUnit.service != null) {
				outer.primaryUnit.service.updateSdkState(bundle);
			}
		}
	}

	/**
	 * Connection callback for one unit. Once all remaining units are connected, it records the
	 * unit's service, registers its listener and then assigns roles across all units.
	 */
	public final class UnitConnection implements ServiceConnection {
		private ServiceUnitManager outer;
		private ServiceUnit unit;

		public UnitConnection(ServiceUnit serviceUnit) {
			outer = ServiceUnitManager.this;
			unit = serviceUnit;
		}

		/**
		 * Runs after bindService succeeds. This sets the unit's state and, once checkConnections
		 * reports every unit connected, sorts units and chooses the role holders.
		 */
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			GlobalLog.e("ServiceConntection name: " + name.getPackageName());
			// asInterface may return null for an unusable binder. In that case the unit is marked
			// failed and checkConnections below unbinds it.
			unit.service = IBluexService.Stub.asInterface(binder);
			if (unit.service != null) {
				unit.connState = 1;
				unit.listener = outer.new ListenerProxy(unit);
				try {
					unit.service.registerListener(unit.listener);
					// bound is true only when isSupportSdk with this argument returns 100.
					// exInputUnit selection below prefers such units.
					unit.bound = unit.service.isSupportSdk(0xdd) == 100;
					unit.service.getServiceToken();
					unit.state = unit.service.getServiceState();
				} catch (RemoteException e) {
					e.printStackTrace();
					unit.connState = 0;
				}
			} else {
				unit.connState = 0;
			}
			// Roles are assigned only when result 1 shows every remaining unit connected. Earlier
			// connections leave the roles unchanged.
			int connResult = outer.checkConnections();
			if (connResult == 1) {
				ServiceUnit primary = null;
				if (outer.units != null && outer.units.size() != 0) {
					// ServiceUnitComparator fixes the order, and the first unit after sorting
					// becomes primary.
					Collections.sort(outer.units, new ServiceUnitComparator());
					primary = outer.units.get(0);
				}
				outer.primaryUnit = primary;
				outer.primaryUnit.role = 1;
				if (outer.primaryUnit == null) {
					outer.notifyCallback(false);
				} else {
					primary = outer.primaryUnit;
					// Without a unit from this app's own package, device-management calls go to
					// the primary.
					if (outer.localUnit == null) {
						outer.localUnit = primary;
					}
					// Support and external input start at the primary, and the loop below may move
					// them to a better unit.
					outer.supportUnit = primary;
					outer.exInputUnit = primary;
					GlobalLog.d("============ UNIT SORT RESULT ============= ");
					Iterator<ServiceUnit> i = outer.units.iterator();
					while (i.hasNext()) {
						ServiceUnit elem = i.next();
						GlobalLog.d("UNIT SORT ORDER: " + elem);
						// The first bound unit in sorted order replaces an unbound exInputUnit.
						// After that, the current one is bound and the condition fails. Example:
						// order P (unbound), A (bound), B (bound) gives A role 3.
						if (!outer.exInputUnit.bound && elem.bound) {
							GlobalLog.d("SET EXINPUT UNIT: " + elem);
							outer.exInputUnit = elem;
							if (outer.exInputUnit.role != 1) {
								outer.exInputUnit.role = 3;
							}
						}
						// The first unit whose state reports the support flag replaces a current
						// support unit that lacks it. If the current unit's state is null, it is
						// never replaced.
						if (outer.supportUnit.state != null
								&& !outer.supportUnit.state.isBrisatoSupport() && elem.state != null
								&& elem.state.isBrisatoSupport()) {
							GlobalLog.d("SET SUPPORT UNIT: " + elem);
							outer.supportUnit = elem;
							if (outer.supportUnit.role != 1) {
								outer.supportUnit.role = 2;
							}
						}
					}
					GlobalLog.d("============ UNIT SORT RESULT ============= ");
					outer.notifyCallback(true);
				}
			}
		}

		/**
		 * Called when a bound service's process goes away. The unit is dropped, and false is
		 * reported only when no unit is left.
		 */
		public final void onServiceDisconnected(ComponentName name) {
			unit.connState = 0;
			outer.unbindUnit(unit);
			if (outer.checkConnections() == -1) {
				outer.notifyCallback(false);
			}
		}
	}
}
