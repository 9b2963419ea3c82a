/*
 * Loads a splash for position 1001 with a 5 s wait, checks its request was logged, shows it, and
 * checks the image, impression and close tracking and the countdown timing. The same ad is then
 * shown a second time; a tap opens the landing page in a WebView, and its back control closes the
 * ad. Each show is picked up with startNext.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;

import org.junit.Test;

/**
 * A splash loaded, shown, counted down and closed, with its tracking and its request logged;
 * shown again, its landing page, left by its back control.
 */
public class SplashAdTest extends AdScreenTesting {
    @Test
    public void splashLoadsShowsCountsDownAndCloses() {
        SplashAdRequest.Builder request = new SplashAdRequest.Builder();
        request.setPosId(1001);
        // 5000 ms leaves the answer room to arrive before the wait time ends.
        request.setWaitTime(5000);
        final SplashAd[] loaded = new SplashAd[1];
        SplashAd.load(request.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                events.add("timeout");
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                loaded[0] = ad;
                events.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        });
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);
        // The request was logged to the collector as it went out.
        await(() -> logged("SplashAD", "ssp_request"));

        loaded[0].setListener(new RecordingListener(events));
        loaded[0].show();
        Activity screen = startNext();
        ImageView image = screen.findViewById(R.id.klevin_iv_image_ad);
        // 320 is the width of the image the server serves.
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        await(() -> query("/track/1001/0/imp") != null);
        assertTrue(events.contains("show"));

        // The countdown (the cloud config's 3 s for splash templates), then the close 2 s later.
        idle(4500);
        // At 4.5 s the 3 s countdown has ended, but the close 2 s after it (at 5 s) has not come
        // yet.
        assertFalse(events.contains("closed"));
        // One more second brings the clock to 5.5 s, past the close.
        idle(1000);
        assertTrue(events.toString(), events.contains("closed"));
        assertTrue(screen.isFinishing());
        await(() -> query("/track/1001/0/close") != null);
        // The close reports remain=0 because the countdown ran to its end.
        assertEquals("e=0&remain=0", query("/track/1001/0/close"));

        // Shown again, a tap opens the landing page under a toolbar whose back control shows and
        // closes the ad.
        events.clear();
        loaded[0].show();
        Activity again = startNext();
        // The tap opens the landing page within the same activity, not in a new one.
        again.findViewById(R.id.klevin_iv_image_ad).performClick();
        WebView page = again.findViewById(R.id.klevin_webView);
        assertEquals(platform.baseUrl() + "/data/landing.html", shadowOf(page).getLastLoadedUrl());
        ImageView back = again.findViewById(R.id.klevin_iv_back);
        assertTrue(back.isShown());
        assertNotNull(back.getDrawable());
        back.performClick();
        // Exactly show, click and closed, in that order, for the second show.
        assertEquals("[show, click, closed]", events.toString());
        assertTrue(again.isFinishing());
    }
}
