/*
 * Stand-in for the Brisato driver service app (a service for the intent action "com.brisato.service"),
 * the controller driver program that cannot be had here. A plain Service whose binder implements
 * IBluexService over a list of BTDevices: it keeps the IBluexListener that the SDK registers, passes
 * the key and stick events it is handed to that listener, tells it of the controllers and bluetooth
 * state it is given, and keeps what the SDK sends it (its state bundle, the items of generic gamepads,
 * control commands, the cursor state). It drives no hardware: the rest of IBluexService answers as a
 * driver with no such feature would.
 */
package com.brisato.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.brisato.lib.BTDevice;
import com.brisato.lib.controller.AccEvent;
import com.brisato.lib.controller.BrisatoInputEvent;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerServiceState;
import com.brisato.lib.controller.GyroEvent;
import com.brisato.lib.controller.IBluexListener;
import com.brisato.lib.controller.IBluexService;
import com.brisato.lib.controller.StickEvent;

import java.util.ArrayList;
import java.util.List;

public class BrisatoDriverService extends Service {
	public static final String ACTION = "com.brisato.service";
	/* What isSupportSdk answers for an SDK it supports */
	public static final int SDK_SUPPORTED = 100;

	public final List<BTDevice> devices = new ArrayList<BTDevice>();
	public IBluexListener listener;
	public Bundle sdkState;
	public final List<Bundle> externalItems = new ArrayList<Bundle>();
	public final List<Bundle> ctrlCmds = new ArrayList<Bundle>();
	public boolean cursorShow = false;
	private int mouseSpeed = 0;

	private final IBluexService.Stub binder = new IBluexService.Stub() {
		@Override
		public void registerListener(IBluexListener l) {
			listener = l;
		}

		@Override
		public void unregisterListener(IBluexListener l) {
			if (listener != null && l != null && listener.asBinder() == l.asBinder()) {
				listener = null;
			}
		}

		@Override
		public BTDevice[] getDeviceList() {
			return devices.toArray(new BTDevice[devices.size()]);
		}

		@Override
		public int hasDeviceConnected() {
			return devices.size();
		}

		@Override
		public BTDevice getDeviceByPlayerOrder(int playerOrder) {
			for (BTDevice device : devices) {
				if (device.getPlayerOrder() == playerOrder) {
					return device;
				}
			}
			return null;
		}

		@Override
		public int isSupportSdk(int sdkVersion) {
			return SDK_SUPPORTED;
		}

		@Override
		public ControllerServiceState getServiceState() {
			return new ControllerServiceState(true);
		}

		@Override
		public String getServiceToken() {
			return getPackageName();
		}

		@Override
		public void updateSdkState(Bundle bundle) {
			sdkState = bundle;
		}

		@Override
		public boolean handleExternalInput2(Bundle item, Bundle state) {
			externalItems.add(item);
			return true;
		}

		@Override
		public void sendCtrlCmd(Bundle bundle) {
			ctrlCmds.add(bundle);
		}

		@Override
		public void setCursorState(String packageName, boolean show, int flag) {
			cursorShow = show;
		}

		@Override
		public int getMouseSpeed() {
			return mouseSpeed;
		}

		@Override
		public void setMouseSpeed(int speed) {
			mouseSpeed = speed;
		}

		@Override
		public boolean connectController(BTDevice btDevice) {
			return false;
		}

		@Override
		public boolean disconnectController(BTDevice btDevice) {
			return false;
		}

		@Override
		public void deleteDevice(String address) {
		}

		@Override
		public void updateDeviceInfo(BTDevice btDevice) {
		}

		@Override
		public void configure(int flag) {
		}

		@Override
		public void connectVirutalService(String name, int flag) {
		}

		@Override
		public void disconnectVirtualService(int serviceCode) {
		}

		@Override
		public void startVirtualService(int serviceCode) {
		}

		@Override
		public void stopVietualService(int serviceCode) {
		}

		@Override
		public boolean sendVirtualData(byte[] data) {
			return false;
		}

		@Override
		public void controllMotor(int playerOrder, int motor, int value) {
		}

		@Override
		public boolean controllMotor2(int playerOrder, int motor, int frequency, long duration) {
			return false;
		}

		@Override
		public boolean enableGlobalControll(boolean enable, String packageName) {
			return false;
		}

		@Override
		public AccEvent getAccEvent(int playerOrder) {
			return null;
		}

		@Override
		public GyroEvent getGyroEvent(int playerOrder) {
			return null;
		}

		@Override
		public int getClassVersion() {
			return 0;
		}

		@Override
		public int getServiceVersion() {
			return 0;
		}

		@Override
		public byte[] getDeviceDescriptor(int deviceId) {
			return null;
		}

		@Override
		public int[] getDeviceKeyMap(int deviceId) {
			return null;
		}

		@Override
		public int getKeyState(int playerOrder, int keyCode) {
			return -1;
		}

		@Override
		public int getKeyState2(int playerOrder) {
			return 0;
		}

		@Override
		public int[] getKeyStateMap(int playerOrder) {
			return null;
		}

		@Override
		public Bundle[] getServiceState2(int key, Bundle bundle) {
			return null;
		}

		@Override
		public float getStickState(int playerOrder, int axis) {
			return 0f;
		}

		@Override
		public StickEvent getStickState2(int playerOrder) {
			return null;
		}

		@Override
		public boolean handleExternalInput(BrisatoInputEvent event, String text, int arg1, int arg2) {
			return false;
		}

		@Override
		public boolean sendInputEvent(BrisatoInputEvent event) {
			return false;
		}

		@Override
		public int isSupportExternalEvent() {
			return 0;
		}

		@Override
		public boolean isSupportInput() {
			return false;
		}

		@Override
		public boolean isSDKClient(String packageName) {
			return listener != null;
		}

		@Override
		public void notifyBrisatoInput(String packageName, int playerOrder) {
		}

		@Override
		public int openDeviceManagerUI(Bundle bundle) {
			return 0;
		}

		@Override
		public void requestErrorReport(int playerOrder) {
		}

		@Override
		public void resetCurrentApp() {
		}

		@Override
		public boolean startInputView(String text, String targetPackage, int width, int height) {
			return false;
		}

		@Override
		public void hideInputView() {
		}

		@Override
		public boolean isInputViewShow() {
			return false;
		}

		@Override
		public void setBrisatoIMEShow(boolean show) {
		}

		@Override
		public void setBrisatoPlayer(boolean player) {
		}

		@Override
		public void setPlayerOrder(int playerOrder, int type) {
		}

		@Override
		public void setSystemCursorMode(boolean cursorMode) {
		}

		@Override
		public void switchMod(int mode, int flag) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/* ---- the driver's side: what a controller does */

	/** A controller connects: it joins the device list and the SDK hears of it. */
	public void connectDevice(BTDevice device) throws RemoteException {
		devices.add(device);
		if (listener != null) {
			listener.onControllerStateChange(device.getPlayerOrder(), 1, device);
		}
	}

	public void sendKeyEvents(ControllerKeyEvent... events) throws RemoteException {
		if (listener != null) {
			listener.onKeyEvent(events);
		}
	}

	public void sendStickEvents(StickEvent... events) throws RemoteException {
		if (listener != null) {
			listener.onStickEvent(events);
		}
	}

	public void setBluetoothState(int state) throws RemoteException {
		if (listener != null) {
			listener.onBluetoothStateChange(state);
		}
	}
}
