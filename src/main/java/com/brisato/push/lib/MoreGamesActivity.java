/*
 * Screen that loads a games page in a WebView, taking the intent's url extra when present and the
 * built-in address otherwise. JavaScript and the wide viewport are enabled. While the page loads,
 * progress from WebChromeClient is shown through the DataLoader overlay as the loading text plus a
 * percentage, and at 100 the overlay fades out. Back closes the screen.
 */
package com.brisato.push.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brisato.analytics.AnalyticsTracker;

public class MoreGamesActivity extends Activity {
    private WebView webView;
    private DataLoader dataLoader;

    private String defaultUrl = "http://push.example:8080/moregames/index.html";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AnalyticsTracker.getResourceId(this, "layout", "more_games"));

        webView = (WebView) findViewById(AnalyticsTracker.getResourceId(this, "id", "mWebView"));
        dataLoader = (DataLoader) findViewById(AnalyticsTracker.getResourceId(this, "id", "dataloader"));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url != null) {
            defaultUrl = url;
        }

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update calls startLoader again, so the overlay stays visible with
                // the new value, for example the loading text followed by 40%; at 100 the same
                // call is followed by the fade-out.
                if (dataLoader != null) {
                    dataLoader.startLoader(getString(AnalyticsTracker.getResourceId(MoreGamesActivity.this, "string", "loading")) + newProgress + "%");
                    if (newProgress == 100) {
                        dataLoader.stopLoader(true);
                    }
                }
            }
        });
        webView.loadUrl(defaultUrl);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly; the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
