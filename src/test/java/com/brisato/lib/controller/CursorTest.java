package com.brisato.lib.controller;

import static com.brisato.lib.controller.OverlayFixture.overlays;
import static com.brisato.lib.controller.OverlayFixture.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.valritia.brisato.JniBrisatoActivity;
import com.brisato.payment.PaymentOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The cursor (WindowCursor) as the game's activity and the driver reach it (issue 4, job 1). */
@RunWith(RobolectricTestRunner.class)
public class CursorTest {
	static final int CURSOR_IMAGE = android.R.drawable.ic_menu_add;

	private static boolean told(OverlayFixture f, boolean show) {
		return f.driverCalls.contains("setCursorState com.brisato.push " + show + " 1");
	}

	/** A game's activity as a game writes one: its native callbacks are Java here. */
	public static class Game extends JniBrisatoActivity {
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			OverlayFixture.record(event);
			return super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			OverlayFixture.record(event);
			return super.dispatchTouchEvent(event);
		}

		public void onRightStickChanged(int player, float rawX, float rawY) {
		}

		public void onLeftStickChanged(int player, float rawX, float rawY) {
		}

		public void onControllerKeyDown(int player, int keyCode, ControllerKeyEvent event) {
			OverlayFixture.events.add("game " + keyCode);
		}

		public void onControllerKeyUp(int player, int keyCode, ControllerKeyEvent event) {
		}

		public void onPaymentStateUpdate(String tag, int state, PaymentOrder order) {
		}
	}

	@Test
	public void gameCursorShowsMovesTouchesBacksAndHides() throws Exception {
		OverlayFixture f = new OverlayFixture(Game.class);
		Game game = (Game) f.activity;
		runFor(100, null);
		CursorService cursor = game.getCursorSerivce();
		game.startCursorMode(CURSOR_IMAGE);
		runFor(100, cursor);
		assertTrue(cursor.isCursorShow());
		assertEquals(1, overlays().size());
		assertEquals(160, cursor.getCurrentX()); // the centre of the 320x470 screen
		assertEquals(235, cursor.getCurrentY());
		assertTrue(told(f, true));

		f.stick(0f, 0f, 1f, 0.5f); // the right stick is the cursor's: one step right
		runFor(0, cursor);
		f.stick(0f, 0f, 0f, 0f);
		runFor(100, cursor);
		assertEquals(170, cursor.getCurrentX());
		assertEquals(240, cursor.getCurrentY());
		assertEquals(170, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).x);
		assertEquals(170, f.listener.getState().getInt("current_x")); // as the driver reads it
		assertTrue(f.listener.getState().getBoolean("mouse_show"));

		f.keys(0, KeyEvent.KEYCODE_BUTTON_L1, 1, KeyEvent.KEYCODE_BUTTON_L1, 0, KeyEvent.KEYCODE_BUTTON_A, 0,
				KeyEvent.KEYCODE_BUTTON_R1, 1, KeyEvent.KEYCODE_BUTTON_R1);
		runFor(0, cursor);
		assertEquals(Arrays.asList("touch 0 170 240", "touch 1 170 240", "game 96", "key 0 4", "key 1 4"),
				OverlayFixture.events);
		assertTrue(game.isFinishing()); // Back

		cursor.hideCursor();
		runFor(0, cursor);
		assertFalse(cursor.isCursorShow());
		assertEquals(0, overlays().size());
		assertTrue(told(f, false));
	}

	@Test
	public void cursorFromAFileShowsAgainAtTheOriginSetAndNotWithoutTheFile() throws Exception {
		OverlayFixture f = new OverlayFixture();
		WindowCursor cursor = (WindowCursor) f.register(false, false).getCursorService();
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cursor.png");
		cursor.createCursor(image.getPath());
		runFor(100, cursor);
		assertFalse(cursor.isCursorShow());

		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		cursor.lastCreateTime = 0;
		cursor.createCursor(image.getPath());
		runFor(100, cursor);
		assertEquals(160, cursor.getCurrentX());
		cursor.hideCursor();
		cursor.setOriginPosition(40, 300);
		cursor.lastCreateTime = 0;
		cursor.createCursor(image.getPath());
		runFor(100, cursor);
		assertEquals(1, overlays().size());
		assertEquals(40, cursor.getCurrentX());
		assertEquals(300, cursor.getCurrentY());
	}

	@Test
	public void theConfiguredStickMovesTheCursorWithinTheScreen() throws Exception {
		OverlayFixture f = new OverlayFixture();
		CursorService cursor = f.register(false, false).getCursorService();
		cursor.createCursor(CURSOR_IMAGE);
		runFor(100, cursor);
		cursor.setMouseStick(0);
		cursor.setSensitivity(1000, 10);

		f.stick(0f, 0f, 1f, 1f); // the right stick no longer moves it
		runFor(50, cursor);
		assertEquals(160, cursor.getCurrentX());
		f.stick(-1f, -0.9f, 0f, 0f);
		runFor(50, cursor);
		assertEquals(0, cursor.getCurrentX());
		assertEquals(0, cursor.getCurrentY());
		f.stick(1f, 1f, 0f, 0f);
		runFor(50, cursor);
		assertEquals(320 + 15, cursor.getCurrentX()); // at most 15 dp past the edges
		assertEquals(470 + 15, cursor.getCurrentY());
	}

	@Test
	public void translateKeyEventMapsTheCursorAndDpadKeys() throws Exception {
		OverlayFixture f = new OverlayFixture();
		WindowCursor cursor = (WindowCursor) f.register(false, false).getCursorService();
		assertNull(cursor.translateKeyEvent(new ControllerKeyEvent(0, KeyEvent.KEYCODE_BUTTON_L1, 1))); // no cursor: no touch
		cursor.createCursor(CURSOR_IMAGE);
		runFor(100, cursor);

		MotionEvent touch = (MotionEvent) cursor.translateKeyEvent(new ControllerKeyEvent(0, KeyEvent.KEYCODE_BUTTON_L1, 1));
		assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
		assertEquals(160, (int) touch.getX());
		assertEquals(235, (int) touch.getY());
		assertEquals(MotionEvent.ACTION_MOVE, cursor.createTouchEvent().getAction()); // L1 held
		assertEquals(KeyEvent.KEYCODE_BACK, code(cursor, KeyEvent.KEYCODE_BUTTON_SELECT));
		assertEquals(-1, code(cursor, KeyEvent.KEYCODE_BUTTON_A)); // not the cursor's: to the game
		assertEquals(-1, code(cursor, KeyEvent.KEYCODE_DPAD_LEFT));

		cursor.enableDpad();
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, code(cursor, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, code(cursor, KeyEvent.KEYCODE_BUTTON_B));
		assertEquals(KeyEvent.KEYCODE_BACK, code(cursor, KeyEvent.KEYCODE_BUTTON_X));
		assertEquals(KeyEvent.KEYCODE_UNKNOWN, code(cursor, KeyEvent.KEYCODE_BUTTON_SELECT)); // the IME picker
		cursor.disableDpad();
		assertEquals(-1, code(cursor, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(KeyEvent.KEYCODE_BACK, code(cursor, KeyEvent.KEYCODE_BUTTON_SELECT));

		cursor.setHideKey(KeyEvent.KEYCODE_BUTTON_B);
		assertEquals(KeyEvent.KEYCODE_UNKNOWN, code(cursor, KeyEvent.KEYCODE_BUTTON_B));
		runFor(0, cursor);
		assertFalse(cursor.isCursorShow());
	}

	/* The key code that a key down becomes, or -1 when it stays the game's */
	private static int code(WindowCursor cursor, int keyCode) {
		KeyEvent event = (KeyEvent) cursor.translateKeyEvent(new ControllerKeyEvent(0, keyCode, 1));
		return event == null ? -1 : event.getKeyCode();
	}

	@Test
	public void autoCursorModeShowsOnTheStickAndHidesAfterItsDelay() throws Exception {
		OverlayFixture f = new OverlayFixture();
		CursorService cursor = f.register(false, false).getCursorService();
		cursor.startAutoCursorMode(CURSOR_IMAGE);
		cursor.setAutoCursorDelayTime(3000);
		assertTrue(cursor.isAutoCursorMode());
		assertFalse(cursor.isCursorShow());

		f.stick(0f, 0f, 0.5f, 0f);
		runFor(100, cursor);
		assertTrue(cursor.isCursorShow());
		f.stick(0f, 0f, 1f, 0f);
		runFor(0, cursor);
		f.stick(0f, 0f, 0f, 0f);
		runFor(2900, cursor);
		assertTrue(cursor.isCursorShow());
		runFor(100, cursor);
		assertFalse(cursor.isCursorShow());
		assertEquals(0, overlays().size());
		assertTrue(told(f, false));

		((WindowCursor) cursor).lastCreateTime = 0;
		f.stick(0f, 0f, 0.5f, 0f); // back where it was hidden
		runFor(100, cursor);
		assertTrue(cursor.isCursorShow());
		assertEquals(170, cursor.getCurrentX());
	}

	@Test
	public void aStickEventDropsNoHideOnItsWay() throws Exception {
		OverlayFixture f = new OverlayFixture();
		WindowCursor cursor = (WindowCursor) f.register(false, false).getCursorService();
		cursor.createCursor(CURSOR_IMAGE);
		runFor(100, cursor);
		hideWhileTheStickMoves(f, cursor);
		assertFalse(cursor.isCursorShow());
		assertEquals(0, overlays().size());
	}

	/* hides the cursor and moves the stick before the cursor's thread has run the hide */
	static void hideWhileTheStickMoves(OverlayFixture f, WindowCursor cursor) throws Exception {
		ShadowLooper looper = shadowOf(cursor.cursorThread.getLooper());
		looper.pause();
		cursor.hideCursor();
		f.stick(0f, 0f, 1f, 0f);
		looper.unPause();
		runFor(0, cursor);
	}
}
