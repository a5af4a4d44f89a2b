package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Which input of Android's own devices the SDK takes when no driver service is installed. */
@RunWith(RobolectricTestRunner.class)
public class GenericDeviceManagerTest {

	public static void addDevice(int id, int sources) {
		InputDevice device = new InputDevice.Builder().setId(id).setName("Device " + id).setSources(sources).build();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
	}

	public static KeyEvent key(int action, int keyCode, int deviceId, int metaState) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, keyCode, 0, metaState, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
	}

	@Test
	public void keyboardsAndEventsTheDriverMadeAreLeftToTheActivity() throws Exception {
		addDevice(5, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		addDevice(8, InputDevice.SOURCE_KEYBOARD);
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(RuntimeEnvironment.getApplication());
		DriverServiceTest.Recorder game = new DriverServiceTest.Recorder(service);
		service.register();
		long end = System.currentTimeMillis() + 5000;
		while (!service.hasDeviceConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			DriverServiceTest.idle();
		}
		assertEquals(1, service.btDeviceList.size());

		assertFalse(service.handleExternalInput(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 8, 0)));
		assertFalse(service.handleExternalInput(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5, 32768)));
		assertFalse(service.handleExternalInput(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0)));
		assertTrue(service.handleExternalInput(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5, 0)));
		DriverServiceTest.idle();
		assertEquals(Arrays.asList("ready false", "state 1 1 gen:5", "down 1 96"), game.log);
		assertEquals(1, service.btDeviceList.size());
	}
}
