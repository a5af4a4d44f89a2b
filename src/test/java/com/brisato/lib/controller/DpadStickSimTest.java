package com.brisato.lib.controller;

import static com.brisato.lib.controller.OverlayFixture.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dpad mode and stick simulation, as the login and register screens start them (issue 4, job 3). */
@RunWith(RobolectricTestRunner.class)
public class DpadStickSimTest {
	@Test
	public void dpadModeAndStickSimReachTheConfigAndTheDriver() throws Exception {
		OverlayFixture f = new OverlayFixture();
		// BrisatoUserBaseActivity.onCreate: stick simulation, register, then dpad mode
		IControllerInternalService sdk = (IControllerInternalService) Controller.getControllerService();
		sdk.getStickSimService().startStickSim();
		sdk.register(f.activity);
		runFor(100, null);
		final List<String> heard = new ArrayList<String>();
		sdk.setKeyListener(new OnKeyListener() {
			public void onControllerKeyDown(int player, int keyCode, ControllerKeyEvent event) {
				heard.add("down " + keyCode);
			}

			public void onControllerKeyUp(int player, int keyCode, ControllerKeyEvent event) {
				heard.add("up " + keyCode);
			}
		});
		Bundle sent = f.driverBundles.get("updateSdkState");
		assertTrue(sent.getBoolean("is_sticksim_start"));
		assertFalse(sent.getBoolean("is_dpad_start"));

		sdk.getDpadService().startDpadMode(0);
		assertTrue(f.driverBundles.get("updateSdkState").getBoolean("is_dpad_start"));
		assertTrue(((ControllerServiceImpl) sdk).config.getBundleData().getBoolean("is_dpad_start"));
		assertTrue(sdk.getCursorService().isDpadMode());

		// the arrows move the focus, B confirms, X goes back; the game hears the other keys
		f.keys(0, KeyEvent.KEYCODE_DPAD_DOWN, 1, KeyEvent.KEYCODE_DPAD_DOWN, 0, KeyEvent.KEYCODE_BUTTON_B, 1,
				KeyEvent.KEYCODE_BUTTON_B, 0, KeyEvent.KEYCODE_BUTTON_X, 0, KeyEvent.KEYCODE_BUTTON_A);
		runFor(0, null);
		assertEquals(Arrays.asList("key 0 20", "key 1 20", "key 0 23", "key 1 23", "key 0 4"), OverlayFixture.events);
		assertEquals(Arrays.asList("down 96"), heard);
	}
}
