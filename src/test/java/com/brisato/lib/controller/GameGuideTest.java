package com.brisato.lib.controller;

import static com.brisato.lib.controller.OverlayFixture.overlays;
import static com.brisato.lib.controller.OverlayFixture.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.lib.BTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game guide that the first controller to connect shows, with auto guide on (issue 4, job 4). */
@RunWith(RobolectricTestRunner.class)
public class GameGuideTest {
	@Test
	public void firstControllerShowsTheGuideAndAKeyRemovesIt() throws Exception {
		OverlayFixture f = new OverlayFixture();
		ControllerServiceImpl sdk = f.register(false, true);
		f.listener.onControllerStateChange(1, 1, new BTDevice("00:11:22:33:44:55", 4, 1));
		runFor(200, null);
		assertEquals(2, overlays().size()); // one image per half of the 320 wide screen
		WindowManager.LayoutParams left = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
		WindowManager.LayoutParams right = (WindowManager.LayoutParams) overlays().get(1).getLayoutParams();
		assertEquals(160, left.width);
		assertEquals(-3, left.x);
		assertEquals(160, right.width);
		assertEquals(163, right.x);
		assertTrue(f.listener.getState().getBoolean("is_game_guide_show"));

		f.keys(0, 96, 1, 96);
		runFor(0, null);
		assertEquals(0, overlays().size());
		assertFalse(sdk.guideController.isGuideShowing());

		f.listener.onControllerStateChange(2, 1, new BTDevice("00:11:22:33:44:66", 5, 2));
		runFor(200, null);
		assertEquals(0, overlays().size()); // once only
	}

	@Test
	public void aTouchRemovesTheGuide() throws Exception {
		OverlayFixture f = new OverlayFixture();
		GameGuideManager guide = new GameGuideManager(f.activity, new android.os.Handler(), 0.004f);
		assertTrue(guide.showGuide("brisato_guide"));
		assertTrue(guide.showGuide("brisato_guide")); // too soon: the one on its way stays alone
		runFor(200, null);
		assertEquals(2, overlays().size());

		long now = SystemClock.uptimeMillis();
		overlays().get(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
		runFor(0, null);
		assertEquals(0, overlays().size());
		guide.lastShowTime = 0;
		assertFalse(guide.showGuide("no_such_guide"));
	}

	@Test
	public void showingAgainOrANewOffsetRatioKeepsTheGuide() throws Exception {
		OverlayFixture f = new OverlayFixture();
		GameGuideManager guide = new GameGuideManager(f.activity, new android.os.Handler(), 0.004f);
		guide.showGuide("brisato_guide");
		runFor(200, null);
		guide.lastShowTime = 0;
		assertTrue(guide.showGuide("brisato_guide"));
		runFor(200, null);
		assertEquals(2, overlays().size());
		Bitmap shown = ((BitmapDrawable) overlays().get(1).getDrawable()).getBitmap();
		assertTrue(shown != null && !shown.isRecycled()); // the new image, not the old one's removal

		guide.setOffsetRatio(0.01f); // within a second of the last show
		runFor(200, null);
		assertEquals(2, overlays().size());
	}
}
