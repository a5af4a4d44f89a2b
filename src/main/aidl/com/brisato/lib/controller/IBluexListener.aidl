package com.brisato.lib.controller;

import android.os.Bundle;
import com.brisato.lib.BTDevice;
import com.brisato.lib.controller.AccEvent;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.GyroEvent;
import com.brisato.lib.controller.StickEvent;

/* What the Brisato driver service calls on the SDK that registered with it */
interface IBluexListener {
	Bundle[] getBundleData(in Bundle bundle);
	int[] getCurrentCursorState();
	int getEnterKeyCode();
	String getPackageName();
	Bundle getState();
	String getToken();
	boolean isCursorReady();
	boolean isCursorShow();
	int isEnable();
	boolean isEnableLR2();
	int isIME();
	void onAccEvent(in AccEvent[] accEvents);
	void onBluetoothStateChange(int bluetoothState);
	void onControllerStateChange(int playerOrder, int state, in BTDevice dev);
	void onCursorSpeedChanged(int speed, int interval);
	void onError(String msg);
	void onErrorReportReady(int playerOrder, String msg);
	void onExternalDeviceUpdate(in BTDevice[] devices);
	void onGyroEvent(in GyroEvent[] gyroEvents);
	void onInputViewResult(String input, int code);
	void onKeyEvent(in ControllerKeyEvent[] keyEvents);
	void onKeyStateUpdate(int playerOrder, in int[] states);
	void onMotionSenseDataChanged(in Bundle bundle);
	void onMouseEvent(in Bundle bundle);
	void onRevCtrlCmd(in Bundle bundle);
	void onStickEvent(in StickEvent[] stickEvents);
	void onTouchEvent(in Bundle bundle);
	void onVirtualServiceState(int state);
	void setCursorModeForce(boolean force);
}
