package cn.valritia.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.DriverServiceTest;
import com.brisato.lib.controller.GenericDeviceManagerTest;
import com.brisato.lib.controller.StickEvent;
import com.brisato.payment.PaymentOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A game's activity on an Android gamepad, with no driver service installed (issue 3, jobs 1, 2, 6). */
@RunWith(RobolectricTestRunner.class)
public class JniBrisatoActivityTest {

	/** A game's activity: its native callbacks, written in Java, record what they hear. */
	public static class GameActivity extends JniBrisatoActivity {
		final List<String> log = new ArrayList<String>();

		@Override
		public void onControllerServiceReady(boolean isSucc) {
			super.onControllerServiceReady(isSucc);
			log.add("ready " + isSucc);
		}

		@Override
		public void onControllerStickEvent(int player, StickEvent event) {
			log.add("stick " + player);
		}

		@Override
		public void onRightStickChanged(int player, float rawX, float rawY) {
			log.add("right " + player + " " + rawX + " " + rawY);
		}

		@Override
		public void onLeftStickChanged(int player, float rawX, float rawY) {
			log.add("left " + player + " " + rawX + " " + rawY);
		}

		@Override
		public void onControllerKeyDown(int player, int keyCode, ControllerKeyEvent event) {
			log.add("down " + player + " " + keyCode);
		}

		@Override
		public void onControllerKeyUp(int player, int keyCode, ControllerKeyEvent event) {
			log.add("up " + player + " " + keyCode);
		}

		@Override
		public void onPaymentStateUpdate(String tag, int state, PaymentOrder order) {
		}
	}

	private static void addGamepad(int id) {
		GenericDeviceManagerTest.addDevice(id, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SDK scans the gamepads on a thread of its own: wait (5 s at most) until it has one. */
	private static void waitForGamepad() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!JniBrisatoActivity.isUserPad() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("gamepad connected", JniBrisatoActivity.isUserPad());
	}

	private static KeyEvent key(int action, int keyCode, int deviceId) {
		return GenericDeviceManagerTest.key(action, keyCode, deviceId, 0);
	}

	private static MotionEvent stickMotion(int deviceId, float x, float y, float z, float rz, float hatX) {
		return DriverServiceTest.stickMotion(deviceId, x, y, z, rz, hatX);
	}

	private static boolean keepScreenOn(GameActivity game) {
		return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void gamepadKeysReachTheGameAndUnsupportedKeysDoNot() throws Exception {
		addGamepad(5);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		waitForGamepad();

		assertTrue(game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 5)));
		assertTrue(game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 5)));
		assertFalse(game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 5)));
		idle();
		assertEquals(Arrays.asList("ready false", "down 1 97", "up 1 97"), game.log);
	}

	@Test
	public void gamepadSticksAndHatReachTheGame() throws Exception {
		addGamepad(5);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		waitForGamepad();
		game.log.clear();

		assertTrue(game.dispatchGenericMotionEvent(stickMotion(5, 0.5f, -0.5f, 0.25f, 0f, 0f)));
		assertTrue(game.dispatchGenericMotionEvent(stickMotion(5, 0.5f, -0.5f, 0.25f, 0f, -1f)));
		assertTrue(game.dispatchGenericMotionEvent(stickMotion(5, 0.5f, -0.5f, 0.25f, 0f, 0f)));
		idle();
		assertEquals(Arrays.asList("stick 1", "left 1 0.5 -0.5", "right 1 0.25 0.0",
				"down 1 21", "stick 1", "up 1 21", "stick 1"), game.log);
	}

	@Test
	public void pauseResumeAndDestroyTurnTheSdkOffAndOn() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		idle();
		assertFalse(JniBrisatoActivity.isUserPad());
		assertTrue(keepScreenOn(game));

		addGamepad(6);
		// the first key of a gamepad the SDK has not seen yet adds it, and is not taken
		assertFalse(game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 6)));
		waitForGamepad();

		controller.pause();
		assertFalse(keepScreenOn(game));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 6));
		idle();
		controller.resume();
		assertTrue(keepScreenOn(game));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 6));
		idle();
		assertEquals(Arrays.asList("ready false", "down 1 99"), game.log);

		controller.pause().stop().destroy();
		assertFalse(game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, 6)));
	}
}
