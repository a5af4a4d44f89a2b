package com.brisato.lib.controller;

import static com.brisato.lib.controller.OverlayFixture.overlays;
import static com.brisato.lib.controller.OverlayFixture.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The image overlay that the driver asks for; its result goes back to the driver (issue 4, job 5). */
@RunWith(RobolectricTestRunner.class)
public class ImageOverlayTest {
	private static String image() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "overlay.png");
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("brisato_guide.png");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		return file.getPath();
	}

	private static void ask(OverlayFixture f, String image) throws Exception {
		Bundle cmd = new Bundle();
		cmd.putString("image", image);
		cmd.putInt("keycode", 7);
		f.listener.onRevCtrlCmd(cmd);
		runFor(200, null);
	}

	private static String result(OverlayFixture f) {
		Bundle result = f.driverBundles.remove("sendCtrlCmd");
		return result == null ? null : result.getString("cmd") + " " + result.getInt("result") + " " + result.getInt("keycode");
	}

	@Test
	public void bConfirmsTheOverlayToTheDriver() throws Exception {
		OverlayFixture f = new OverlayFixture();
		ControllerServiceImpl sdk = f.register(false, false);
		final List<Integer> heard = new ArrayList<Integer>();
		sdk.setKeyListener(new OnKeyListener() {
			public void onControllerKeyDown(int player, int keyCode, ControllerKeyEvent event) {
				heard.add(keyCode);
			}

			public void onControllerKeyUp(int player, int keyCode, ControllerKeyEvent event) {
			}
		});
		ask(f, image());
		assertEquals(1, overlays().size());

		f.keys(0, 97);
		runFor(0, null);
		assertEquals(0, overlays().size());
		assertEquals("overlay_result 1 7", result(f));
		assertEquals(new ArrayList<Integer>(), heard); // the overlay took the key
	}

	@Test
	public void otherKeysAndTouchesDismissTheOverlay() throws Exception {
		OverlayFixture f = new OverlayFixture();
		f.register(false, false);
		ask(f, image());
		f.keys(0, 96);
		runFor(0, null);
		assertEquals(0, overlays().size());
		assertEquals("overlay_result 0 7", result(f));

		ask(f, image());
		long now = SystemClock.uptimeMillis();
		overlays().get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		runFor(0, null);
		assertEquals(0, overlays().size());
		assertEquals("overlay_result 0 7", result(f));

		ask(f, "/no/such/image.png");
		assertEquals(0, overlays().size());
		f.keys(0, 97);
		runFor(0, null);
		assertNull(result(f)); // nothing showed: the key is the game's
	}

	@Test
	public void anOverlayAskedForAgainShowsTheNewImage() throws Exception {
		OverlayFixture f = new OverlayFixture();
		f.register(false, false);
		ask(f, image());
		ask(f, image());
		assertEquals(1, overlays().size());
		Bitmap shown = ((BitmapDrawable) overlays().get(0).getDrawable()).getBitmap();
		assertTrue(shown != null && !shown.isRecycled());
	}
}
