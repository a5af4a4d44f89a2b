package com.brisato.push.lib;

import static com.brisato.push.lib.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brisato.push.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrisatoRecomdActivityTest {
	private static PushData offer(long id, long bigImgId) throws Exception {
		write(new File(PushData.bigImgDir), bigImgId + ".png", PNG);
		return new PushData(id, 1, -1, bigImgId, "Offer " + id, "c", "http://127.0.0.1:1/offer" + id, "com.brisato.push", 1, "",
				"", "", "");
	}

	private static boolean showsTip(Activity a) {
		return a.getString(R.string.push_ad_tip).equals(((TextView) a.findViewById(R.id.tip)).getText().toString());
	}

	@Test
	public void afterItsCountdownBTakesTheOfferAndATouchDeclinesIt() throws Exception {
		final PushService service = createBoundService();
		service.dataStore.addPushData(offer(41, 7), null);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(game);
		recomd.initialize(false);
		shadowOf(Looper.getMainLooper()).idle();
		recomd.showRecomdImg();
		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(BrisatoRecomdActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(PushData.bigImgDir + "7.png", shown.getStringExtra("picName"));

		service.dataStore.addPushData(offer(42, 8), null);
		final BrisatoRecomdActivity taken = Robolectric.buildActivity(BrisatoRecomdActivity.class, shown).setup().get();
		final BrisatoRecomdActivity declined = Robolectric.buildActivity(BrisatoRecomdActivity.class,
				new Intent(shown).putExtra("pushId", 42L).putExtra("picName", PushData.bigImgDir + "8.png")).setup().get();
		final KeyEvent b = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
		taken.dispatchKeyEvent(b);
		declined.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse("keys and touches wait for the countdown", taken.isFinishing() || declined.isFinishing());

		waitFor(() -> showsTip(taken) && showsTip(declined));
		waitFor(() -> {
			taken.dispatchKeyEvent(b);
			return taken.isFinishing();
		});
		waitFor(() -> {
			declined.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			return declined.isFinishing();
		});
		Intent opened = shadowOf(taken).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:1/offer41", opened.getDataString());
		assertNull(shadowOf(declined).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service.dataStore.findPushData(41));
		assertNull(service.dataStore.findPushData(42));
	}
}
