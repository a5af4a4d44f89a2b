package com.brisato.push.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisato.push.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {
	@Test
	public void showRecomdUIOpensItAndItLoadsItsUrlWhileTheDataLoaderShowsProgress() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BrisatoRecomd.getBrisatoRecomdService(game).showRecomdUI();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
		MoreGamesActivity plain = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		assertEquals("http://push.example:8080/moregames/index.html",
				shadowOf((WebView) plain.findViewById(R.id.mWebView)).getLastLoadedUrl());

		intent.putExtra("url", "http://127.0.0.1:1/more.html");
		MoreGamesActivity activity = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.mWebView);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("http://127.0.0.1:1/more.html", shadow.getLastLoadedUrl());

		View loader = activity.findViewById(R.id.dataloader);
		shadow.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, loader.getVisibility());
		assertEquals("Loading 40%", ((TextView) activity.findViewById(R.id.dataloader_tip2)).getText().toString());
		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, loader.getVisibility());
	}
}
