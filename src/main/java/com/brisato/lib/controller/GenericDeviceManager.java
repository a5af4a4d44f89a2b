/*
 * Finds input devices with D-pad, gamepad/joystick or keyboard sources, stores key-mapping info
 * and player orders for them, and converts their key and motion events into the controller
 * service's key, stick and mouse events. startScan runs DeviceScanTask on a new thread, which
 * loads the saved key map into the default info, offers every current input device to
 * addGenericDevice, then rebuilds player orders. handleExternalInput reads deviceInfos and
 * playerOrders, which those methods fill; all three are synchronized on the manager. Key and stick
 * events are dispatched through the service and also pushed to it as numbered items.
 */
package com.brisato.lib.controller;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.BTDevice;
import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.SystemUtils;

import java.util.Iterator;
import java.util.List;

/*
 * 管理通用手柄设备并转换其输入事件
 */
final class GenericDeviceManager {
	ControllerServiceImpl service = null;
	/**
	 * Keyed by InputDevice id. An entry here is what lets handleExternalInput translate a device's
	 * events.
	 */
	private SparseArray<ControllerDeviceInfo> deviceInfos;
	/**
	 * Maps device id to player order. -255 marks a device rejected by addGenericDevice so
	 * handleExternalInput does not retry it, and absent ids read as 0.
	 */
	private SparseIntArray playerOrders = null;
	/**
	 * Shared fallback for gamepads the service has no info for; DeviceScanTask adds the saved key
	 * pairs to it.
	 */
	ControllerDeviceInfo defaultDeviceInfo = null;
	/**
	 * Direction key currently held by the hat axes, or -1; one value is shared across all devices.
	 */
	private int lastHatKeyCode = -1;

	public GenericDeviceManager(ControllerServiceImpl service) {
		this.service = service;
		this.deviceInfos = new SparseArray<ControllerDeviceInfo>();
		playerOrders = new SparseIntArray();
		defaultDeviceInfo = ControllerDeviceInfo.createDefault();
	}

	private static boolean isGamepadDevice(InputDevice dev) {
		int sources = dev.getSources();
		// True when either the gamepad or the joystick bits are all set.
		if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isKeyboardDevice(InputDevice dev) {
		int sources = dev.getSources();
		if ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * False for unknown ids. A device with both keyboard and gamepad sources is not keyboard-only.
	 */
	public static boolean isKeyboardOnlyDevice(int deviceId) {
		InputDevice inputDevice = InputDevice.getDevice(deviceId);
		if (inputDevice != null) {
			if (!isGamepadDevice(inputDevice) && isKeyboardDevice(inputDevice)) {
				return true;
			}
		}
		return false;
	}

	final class DeviceScanTask implements Runnable {
		private GenericDeviceManager manager = GenericDeviceManager.this;

		@Override
		public final void run() {
			// With no context, nothing is loaded or scanned.
			if (manager.service.getContext() != null) {
				if (defaultDeviceInfo == null) {
					defaultDeviceInfo = ControllerDeviceInfo.createDefault();
				}
				int[] keyMap = KeyMapConfig.loadKeyMap(this.manager.service.getContext());
				if (keyMap != null) {
					// The index is the source key code and the value is its target; entries of 0
					// or below are skipped.
					for (int i = 0; i < keyMap.length; i++) {
						if (keyMap[i] > 0)
							defaultDeviceInfo.addKeyPair(i, keyMap[i]);
					}
				}
				int[] deviceIds = InputDevice.getDeviceIds();
				// Stays null when the service is disabled or the query fails, and addGenericDevice
				// then announces every qualifying device.
				List<ControllerDevice> deviceList = null;
				if (this.manager.service != null && this.manager.service.isServiceEnable()) {
					try {
						deviceList = this.manager.service.getDeviceList();
					} catch (ControllerServiceException e) {
						e.printStackTrace();
					}
				}
				if (deviceIds != null) {
					for (int deviceId : deviceIds) {
						this.manager.addGenericDevice(deviceId, deviceList);
					}
				}
				// Player orders are rebuilt last, once every device has been offered.
				this.manager.refreshPlayerOrders();
			}
		}
	}

	/**
	 * Asks the remote service, with state request 27 and the device id, for this device's info.
	 * Returns null when there is no proxy, the call throws, nothing comes back or the first bundle
	 * is not valid.
	 */
	private ControllerDeviceInfo queryDeviceInfo(InputDevice inputDevice) {
		ControllerDeviceInfo di = null;
		if (service.unitManager != null && service.unitManager.getServiceProxy() != null) {
			Bundle request = new Bundle();
			request.putInt("deviceId", inputDevice.getId());
			Bundle[] bundles = null;
			try {
				bundles = service.unitManager.getServiceProxy().getServiceState2(27, request);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (bundles != null && bundles.length > 0) {
				ControllerDeviceInfo info = new ControllerDeviceInfo(bundles[0]);
				if (info.isValid) {
					di = info;
				}
			}
		}
		return di;
	}

	public final synchronized void addGenericDevice(int deviceId, List<ControllerDevice> deviceList) {
		InputDevice inputDevice = InputDevice.getDevice(deviceId);
		if (inputDevice != null) {
			// Built without info, only to test membership in deviceList.
			GeneralDevice generalDevice = new GeneralDevice(inputDevice, null);
			GlobalLog.e("CHECK GEN DEVICE: " + inputDevice);
			boolean isGenericDevice = false;
			if (inputDevice != null) {
				// Any device whose D-pad source bits are all set qualifies, even if it is neither
				// a gamepad nor a keyboard.
				if (!isGenericDevice && ((inputDevice.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
					isGenericDevice = true;
				}
			}
			if (isGenericDevice || isGamepadDevice(inputDevice) || isKeyboardDevice(inputDevice)) {
				ControllerDeviceInfo deviceInfo = queryDeviceInfo(inputDevice);
				// Non-gamepads need info from the service; without it they are marked -255 and not
				// stored.
				if (deviceInfo == null && !isGamepadDevice(inputDevice)) {
					GlobalLog.e("Controller Device Info is null: " + deviceId + " name: " + inputDevice.getName());
					playerOrders.append(deviceId, -255);
				} else {
					if (deviceInfo == null) {
						// A gamepad without info falls back to the default, unless its name
						// contains both "_" and "input", in which case it is marked -255 and
						// dropped.
						if (!inputDevice.getName().contains("_") || !inputDevice.getName().contains("input")) {
							if (defaultDeviceInfo == null) {
								defaultDeviceInfo = ControllerDeviceInfo.createDefault();
							}
							deviceInfo = defaultDeviceInfo;
						} else {
							playerOrders.append(deviceId, -255);
							return;
						}
					}
					// A repeated id replaces the stored entry.
					deviceInfos.append(inputDevice.getId(), deviceInfo);
					// Devices the service already lists are not announced again.
					if (deviceList == null || !deviceList.contains(generalDevice)) {
						final GeneralDevice newDevice = new GeneralDevice(inputDevice, deviceInfo);
						newDevice.setConnected(true);
						newDevice.setConnectTime(System.currentTimeMillis());
						newDevice.setState(1);
						// With an enabled service and proxy, the device is announced by push item
						// 28. Otherwise it is added to the service on its handler thread, and with
						// no handler it is not announced at all.
						if (service != null && service.isServiceEnable() && service.unitManager != null && service.unitManager.getServiceProxy() != null) {
							PushItem pi = new PushItem(28);
							pi.setInt("deviceId", newDevice.getDeviceId());
							service.pushItem(pi);
						} else if (service.getHandler() != null) {
							service.getHandler().post(new Runnable() {
								@Override
								public final void run() {
									service.addGeneralDevice(newDevice);
								}
							});
						}
						GlobalLog.e("ADD GEN DEVICE: " + newDevice);
					}
				}
			}
		}
	}

	/**
	 * Dispatches the key through the service and pushes the same action, code and player as item
	 * 29. Returns false only when there is no service.
	 */
	private boolean sendKeyEvent(int action, int keyCode, int playerOrder) {
		if (service != null) {
			final ControllerKeyEvent event = new ControllerKeyEvent(action, keyCode, playerOrder);
			GlobalLog.e("PREPARE SEND KEY EVENT: " + event);
			service.dispatchKeyEvent(event);
			PushItem pi = new PushItem(29);
			pi.setInt("action", action);
			pi.setInt("keycode", keyCode);
			pi.setInt("player", playerOrder);
			service.pushItem(pi);
			return true;
		}
		return false;
	}

	/**
	 * 处理通用手柄/其它输入事件，若返回值为true，则表示被消耗。
	 */
	public final synchronized boolean handleExternalInput(InputEvent event) {
		// Input is handled only when the service is enabled or in external input mode 1; otherwise
		// false is returned.
		if (service.isServiceEnable() || service.externalInputMode == 1) {
			GlobalLog.e("GET EXTERNAL INPUT: " + event);
			// Ids must lie in 1 to 65534, and the platform must be at least HONEYCOMB_MR1.
			if (event.getDeviceId() > 0 && event.getDeviceId() < 0xffff && SystemUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				int metaState = 0;
				if (event instanceof KeyEvent) {
					metaState = ((KeyEvent) event).getMetaState();
				} else if (event instanceof MotionEvent) {
					metaState = ((MotionEvent) event).getMetaState();
				}
				// Events whose meta state is 32768 are passed through unconsumed.
				if (metaState == 32768) {
					GlobalLog.e("EVENT IS BRISATO EVENT");
					return false;
				}
				InputDevice inputDevice = InputDevice.getDevice(event.getDeviceId());
				if (inputDevice == null) {
					GlobalLog.e("CANNOT FIND THE GEN DEVICE");
					return false;
				}
				ControllerDeviceInfo di = deviceInfos.get(inputDevice.getId());
				// An unknown device is registered on a background thread and this event goes
				// unconsumed. Ids marked -255 are not retried, while absent ids read as 0 and are
				// retried.
				if (di == null) {
					if (playerOrders.get(event.getDeviceId()) != -255) {
						new Thread() {
							@Override
							public final void run() {
								List<ControllerDevice> deviceList = null;
								if (service.isServiceEnable()) {
									try {
										deviceList = service.getDeviceList();
									} catch (ControllerServiceException e) {
										e.printStackTrace();
									}
								}
								addGenericDevice(inputDevice.getId(), deviceList);
							}
						}.start();
					}
					GlobalLog.e("CANNOT FIND CONTROLLER DEVICE INFO");
					return false;
				}
				// Absent ids read as 0. Any order of 0 or less becomes player 1, and so does every
				// device when the service is disabled and player ordering is off.
				int playerOrder = playerOrders.get(event.getDeviceId());
				if (!service.isServiceEnable() && !service.playerOrderEnabled) {
					playerOrder = 1;
				}
				if (playerOrder <= 0) {
					playerOrder = 1;
				} 
				if (event instanceof KeyEvent) {
					KeyEvent ke = (KeyEvent) event;
					if (di == null || ke == null) {
						return false;
					}
					int keyCode = ke.getKeyCode();
					int action = ke.getAction();
					if (playerOrder <= 0) {
						playerOrder = 1;
					}
					// Key code 255 is consumed without being sent.
					if (keyCode == 255) {
						return true;
					}
					int keyMap[] = di.getKeyMap();
					// Mapped values of 0 or more replace the code. For example, if keyMap[96] is
					// -1 the code stays 96, so the event passes through unless the mode is 1; a
					// value of 99 would send key 99.
					if (keyMap != null && keyCode < keyMap.length) {
						if (keyMap[keyCode] >= 0) {
							keyCode = keyMap[keyCode];
						}
						// 未映射的按键只在外部输入模式1下处理
						if (keyCode == ke.getKeyCode() && service.externalInputMode != 1) {
							return false;
						}
						// Mapped codes outside the supported set are not consumed.
						if (!ControllerKeyEvent.isBrisatoControllerSupportKeyCode(keyCode)) {
							GlobalLog.e("NOT BRISATO SUPPORT KEY CODE: " + keyCode);
							return false;
						}
						sendKeyEvent(action, keyCode, playerOrder);
						return true;
					} else {
						GlobalLog.e("Controller Key Map is NULL or beyond the length");
						return false;
					}
				} else if (event instanceof MotionEvent) {
					MouseEvent mouseEvent = null;
					MotionEvent me = (MotionEvent) event;
					if (di == null || me == null) {
						return false;
					}
					// In external input mode 2, motion events are left to the system.
					if (service != null && service.externalInputMode == 2) {
						return false;
					}
					int action = me.getAction();
					// Hover actions become mouse events and are consumed. Any action other than
					// down, move, up, cancel or hover is ignored.
					if (!(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
						if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_HOVER_MOVE) {
							mouseEvent = new MouseEvent(me);
							mouseEvent.setPlayerOrder(playerOrder);
							if (service != null) {
								service.dispatchMouseEvent(mouseEvent);
							}
							return true;
						} else {
							return false;
						}
					}
					// The device info's type is passed to the stick event as its transform flag.
					int transFlag = di.getType();
					StickEvent se = new StickEvent(me, playerOrder, transFlag);
					// 方向帽(HAT)轴转换为方向键事件
					if ((Math.abs(me.getAxisValue(MotionEvent.AXIS_HAT_X)) > 0.01) || (Math.abs(me.getAxisValue(MotionEvent.AXIS_HAT_Y)) > 0.01)) {
						GlobalLog.e("HAT RETURN FALSE");
						int newKeyCode = -1;
						float leftRightValue = me.getAxisValue(MotionEvent.AXIS_HAT_X);
						float upDownValue = me.getAxisValue(MotionEvent.AXIS_HAT_Y);
						// X is checked before Y, so a diagonal hat sends only left or right.
						if (leftRightValue < 0) {
							newKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
						} else if (leftRightValue > 0) {
							newKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
						} else if (upDownValue < 0) {
							newKeyCode = KeyEvent.KEYCODE_DPAD_UP;
						} else if (upDownValue > 0) {
							newKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
						}
						if (newKeyCode > 0) {
							// When the direction changes, the held key is released before the new
							// one is pressed: left to up sends LEFT up, then UP down. Repeating
							// the same direction sends another down.
							if (newKeyCode != lastHatKeyCode && lastHatKeyCode > 0) {
								sendKeyEvent(MotionEvent.ACTION_UP, lastHatKeyCode, playerOrder);
							}
							sendKeyEvent(MotionEvent.ACTION_DOWN, newKeyCode, playerOrder);
							lastHatKeyCode = newKeyCode;
						}
					} else if (lastHatKeyCode > 0) {
						sendKeyEvent(MotionEvent.ACTION_UP, lastHatKeyCode, playerOrder);
						lastHatKeyCode = -1;
					}
					if (service == null) {
						return false;
					}
					// The stick event is still dispatched and pushed as item 30, even after a hat
					// key was sent.
					service.dispatchStickEvents(new StickEvent[] { se });
					PushItem pi = new PushItem(30);
					pi.setInputEvent(se.sourceEvent);
					pi.setInt("transFlag", transFlag);
					pi.setInt("player", se.getPlayerOrder());
					service.pushItem(pi);
					return true;
				}
			} else {
				GlobalLog.e("DEVICE ID IS INVALID OR BRISATO EVENT");
			}
		}
		return false;
	}

	public final synchronized void refreshPlayerOrders() {
		// Rebuilds orders from the service's list when the service is enabled, else from
		// btDeviceList, keeping only addresses that start with "gen:". A null list keeps the
		// current orders, -255 markers included, and a non-null list clears them first.
		if (service.isServiceEnable()) {
			try {
				List<ControllerDevice> deviceList = service.getDeviceList();
				if (deviceList != null) {
					playerOrders.clear();
					Iterator<ControllerDevice> it = deviceList.iterator();
					while (it.hasNext()) {
						ControllerDevice device = it.next();
						if (device.getAddress() != null && device.getAddress().startsWith("gen:")) {
							GlobalLog.e("DEVICE ID: " + device.getDeviceId() + " PlayerOrder: " + device.getPlayerOrder());
							playerOrders.append(device.getDeviceId(), device.getPlayerOrder());
						}
					}
				}
			} catch (ControllerServiceException e) {
				e.printStackTrace();
			}
		} else {
			List<BTDevice> deviceList = service.btDeviceList;
			if (deviceList != null) {
				playerOrders.clear();
				Iterator<BTDevice> it = deviceList.iterator();
				while (it.hasNext()) {
					BTDevice device = it.next();
					if (device.getDeviceAddr() != null && device.getDeviceAddr().startsWith("gen:")) {
						GlobalLog.e("DEVICE ID: " + device.getDeviceId() + " PlayerOrder: " + device.getPlayerOrder());
						playerOrders.append(device.getDeviceId(), device.getPlayerOrder());
					}
				}
			}
		}
	}

	/**
	 * Returns at once. The scan runs on its own thread and enters addGenericDevice and
	 * refreshPlayerOrders under the manager's lock.
	 */
	public final void startScan() {
		new Thread(new DeviceScanTask()).start();
	}
}
