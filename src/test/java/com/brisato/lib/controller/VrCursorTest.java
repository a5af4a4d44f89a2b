package com.brisato.lib.controller;

import static com.brisato.lib.controller.OverlayFixture.overlays;
import static com.brisato.lib.controller.OverlayFixture.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** In VR mode the cursor is CursorOverlay: one view in each half of the screen (issue 4, job 2). */
@RunWith(RobolectricTestRunner.class)
public class VrCursorTest {
	private static int[] xy(List<?> views, int i) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ((android.view.View) views.get(i)).getLayoutParams();
		return new int[] { lp.x, lp.y };
	}

	@Test
	public void vrCursorShowsTwoViewsThatMoveTogether() throws Exception {
		OverlayFixture f = new OverlayFixture();
		CursorService cursor = f.register(true, false).getCursorService();
		assertTrue(cursor instanceof CursorOverlay);
		cursor.createCursor(CursorTest.CURSOR_IMAGE);
		runFor(100, cursor);
		assertEquals(2, overlays().size());
		// each eye's half is 160 wide; the two cursors stand 160 * (1 + 4 * 0.004) apart
		assertEquals(78, xy(overlays(), 0)[0]);
		assertEquals(241, xy(overlays(), 1)[0]);
		assertEquals(235, xy(overlays(), 1)[1]);
		assertTrue(f.driverCalls.contains("setCursorState com.brisato.push true 1"));

		f.stick(0f, 0f, 1f, -1f);
		runFor(0, cursor);
		f.stick(0f, 0f, 0f, 0f);
		runFor(100, cursor);
		assertEquals(88, xy(overlays(), 0)[0]);
		assertEquals(225, xy(overlays(), 0)[1]);
		assertEquals(88 + 162, xy(overlays(), 1)[0]);
		assertEquals(225, xy(overlays(), 1)[1]);
		assertEquals(88, f.listener.getState().getInt("current_x"));

		cursor.hideCursor();
		runFor(0, cursor);
		assertFalse(cursor.isCursorShow());
		assertEquals(0, overlays().size());
		assertTrue(f.driverCalls.contains("setCursorState com.brisato.push false 1"));
	}

	/** A game that sets VR mode in its onCreate. */
	public static class VrGame extends CursorTest.Game {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getControllerService().setVRMode(true);
		}
	}

	@Test
	public void aGameThatSetsVrModeGetsTheVrCursor() {
		VrGame game = org.robolectric.Robolectric.buildActivity(VrGame.class).setup().get();
		assertTrue(game.getCursorSerivce() instanceof CursorOverlay);
	}

	@Test
	public void aNewSensitivityRedrawsTheCursorAndAStickDropsNoHide() throws Exception {
		OverlayFixture f = new OverlayFixture();
		CursorOverlay cursor = (CursorOverlay) f.register(true, false).getCursorService();
		cursor.createCursor(CursorTest.CURSOR_IMAGE);
		runFor(100, cursor);
		cursor.setSensitivity2(0.01f); // within a second of the cursor's creation
		runFor(100, cursor);
		assertEquals(2, overlays().size());
		assertEquals(76, xy(overlays(), 0)[0]);

		CursorTest.hideWhileTheStickMoves(f, cursor);
		assertEquals(0, overlays().size());
	}
}
