package com.brisato.lib.controller;

import com.brisato.lib.BTDevice;

/**
 * A connected controller: its address, input device id and player order.
 */
public class ControllerDevice {
	String address;
	int deviceId;
	int playerOrder;

	ControllerDevice(String address, int deviceId, int playerOrder) {
		this.address = address;
		this.deviceId = deviceId;
		this.playerOrder = playerOrder;
	}

	ControllerDevice(BTDevice device) {
		this(device.getDeviceAddr(), device.getDeviceId(), device.getPlayerOrder());
	}

	public String getAddress() {
		return address;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [address=" + address + ", deviceId=" + deviceId + ", playerOrder=" + playerOrder + "]";
	}
}
