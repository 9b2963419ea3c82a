/*
 * Shows two splash ads for position 1001 in a host layout and checks the path a user sees. This
 * covers the image decoded at the requested size, the skip countdown text, the impression and
 * impression-end tracking, and the skip that closes the splash, then a click that opens
 * LandingPageActivity. Time is driven with idle, so each assertion depends on the total time
 * advanced before it. The events list is cleared between the two splashes, so the second list
 * starts empty.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.SplashAd;

import org.junit.Test;

/**
 * A splash loaded through AdLoaderManager, its view added to the app's layout: the image, the
 * countdown, the impression, the skip and the click to the landing page.
 */
public class SplashAdViewTest extends LaterScreenTesting {
    @Test
    public void splashViewShowsItsImageCountsDownAndReportsImpressionSkipAndClick() {
        SplashAd ad = loadSplash(1001, 320, 480);
        ad.setListener(new RecordingListener(events));
        View view = showInHost(ad);
        ImageView image = view.findViewById(R.id.klevin_iv_image_ad);
        await(() -> image.getDrawable() != null);
        // The cached creative, resized to the requested 320 x 480.
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        assertEquals(480, image.getDrawable().getIntrinsicHeight());
        TextView countdown = view.findViewById(R.id.klevin_tv_countdown);
        // splash_skip_time is 4 s for template 100: a second later 3 s are left, shown rounded up.
        idle(1100);
        assertEquals("跳过 4", countdown.getText().toString());
        // One more second later, the shown value has dropped by one.
        idle(1000);
        assertEquals("跳过 3", countdown.getText().toString());

        // Exposed once polled (ad_exposure_interval): the impression with the view's size.
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/1001/0/imp").isEmpty());
        assertTrue(queries("/track/1001/0/imp").get(0).endsWith("&e=ad_imp"));
        // The impression ends ad_imp_end_countdown (3 s) after it began.
        idle(1500);
        await(() -> !queries("/track/1001/0/impend").isEmpty());
        assertTrue(queries("/track/1001/0/impend").get(0).startsWith("e=ad_imp_end&dur="));

        countdown.performClick();
        // The short idle lets posted callbacks run, so skip and closed reach the listener before
        // the check.
        idle(10);
        assertEquals("[show, skip, closed]", events.toString());
        await(() -> !queries("/track/1001/0/close").isEmpty());
        // A skip reports close tracking starting with e=1; the video splash's natural end reports
        // e=0 instead.
        assertTrue(queries("/track/1001/0/close").get(0).startsWith("e=1&"));

        // A second splash: the tap on its hint bar opens the landing page; the splash stays, its
        // countdown stopped, until the page is left.
        events.clear();
        SplashAd second = loadSplash(1001, 320, 480);
        second.setListener(new RecordingListener(events));
        View secondView = showInHost(second);
        idle(600);
        secondView.findViewById(R.id.klevin_ll_compliance).performClick();
        idle(10);
        LandingPageActivity landing = startNext(LandingPageActivity.class);
        WebView page = landing.findViewById(R.id.klevin_webView);
        assertEquals(platform.baseUrl() + "/data/landing.html", shadowOf(page).getLastLoadedUrl());
        // 5000 ms on the landing page is longer than the splash countdown, yet no closed event
        // arrives, which shows the countdown is held while the page is open.
        idle(5000);
        assertEquals("[show, click]", events.toString());
        await(() -> queries("/track/1001/0/click").size() == 1);
        assertEquals("e=ad_click", queries("/track/1001/0/click").get(0));
        landing.findViewById(R.id.klevin_iv_back).performClick();
        assertTrue(landing.isFinishing());
        // Destroying the host screen after leaving the page produces the final closed event, after
        // detail closed 1.
        screen.destroy();
        idle(10);
        assertEquals("[show, click, detail closed 1, closed]", events.toString());
    }
}
