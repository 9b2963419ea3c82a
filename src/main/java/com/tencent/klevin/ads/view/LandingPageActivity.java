/*
 * Opens the URL from the intent's "url" extra in a WebView with JavaScript enabled, copies each
 * page title into the toolbar, and finishes on the back control. When destroyed it sends
 * ACTION_CLOSE through LocalBroadcastManager, whatever closed it, so the opener learns the page is
 * gone.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.klevin.R;

/**
 * An ad's landing page (AdClickHandler), shown as 004's SplashAdActivity shows its own: the URL it
 * is started with ("url") in a WebView under a toolbar with the page's title and a back control.
 * When it goes it sends ACTION_CLOSE, on which the ad that opened it reports onAdDetailClosed.
 */
public class LandingPageActivity extends Activity {
    /**
     * A local broadcast action, sent once by each destroyed instance. Receivers register for it
     * with LocalBroadcastManager.
     */
    public static final String ACTION_CLOSE = "com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_landing_page);
        findViewById(R.id.klevin_ll_toolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.klevin_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleText = findViewById(R.id.klevin_tv_title);
        WebView webView = findViewById(R.id.klevin_webView);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Titles arrive as each page loads, so the toolbar follows navigations inside the WebView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });
        // Every navigation stays inside this WebView instead of going to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // Sent on every destruction, including a configuration change that recreates the screen,
        // and before super.onDestroy.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
        super.onDestroy();
    }
}
