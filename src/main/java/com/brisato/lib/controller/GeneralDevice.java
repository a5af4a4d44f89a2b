package com.brisato.lib.controller;

import android.view.InputDevice;

import com.brisato.lib.ControllerDeviceInfo;

/**
 * A generic Android gamepad that the SDK handles itself (address "gen:" + its input device id).
 */
final class GeneralDevice extends ControllerDevice {
	ControllerDeviceInfo deviceInfo;
	boolean connected = false;
	long connectTime = 0;
	int state = 0;

	GeneralDevice(InputDevice inputDevice, ControllerDeviceInfo deviceInfo) {
		super("gen:" + inputDevice.getId(), inputDevice.getId(), -1);
		this.deviceInfo = deviceInfo;
	}

	void setConnected(boolean connected) {
		this.connected = connected;
	}

	void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ControllerDevice)) {
			return false;
		}
		ControllerDevice other = (ControllerDevice) o;
		return other.getDeviceId() == deviceId && other.getAddress() != null && other.getAddress().startsWith("gen:");
	}

	@Override
	public int hashCode() {
		return deviceId;
	}
}
