/*
 * Loads an interstitial for position 3001, shows it, and checks the image size, the show callback
 * and the impression tracking. A tap after 600 ms must record a click, send the click track with
 * e=ad_click, and make the SDK fetch the advertised APK from the server.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;

import org.junit.Test;

/** An interstitial shown, and its click starting the advertised download. */
public class InterstitialAdTest extends AdScreenTesting {
    @Test
    public void interstitialShowsAndItsClickStartsTheDownload() {
        InterstitialAdRequest.Builder request = new InterstitialAdRequest.Builder();
        request.setPosId(3001);
        // A one-element array lets the anonymous listener hand the ad back to the test.
        final InterstitialAd[] loaded = new InterstitialAd[1];
        InterstitialAd.load(request.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        });
        // Either outcome ends the wait; the assertNotNull message then shows any recorded error.
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);

        // The listener goes on before show so the "show" callback is recorded.
        loaded[0].setListener(new RecordingListener(events));
        loaded[0].show();
        Activity screen = startNext();
        ImageView image = screen.findViewById(R.id.klevin_iv_interstitial);
        // 480 is the height of the image the server serves.
        assertEquals(480, image.getDrawable().getIntrinsicHeight());
        assertEquals("[show]", events.toString());
        await(() -> query("/track/3001/0/imp") != null);

        idle(600); // a tap, not a repeat of the last one
        image.performClick();
        assertTrue(events.contains("click"));
        await(() -> query("/track/3001/0/click") != null);
        assertEquals("e=ad_click", query("/track/3001/0/click"));
        // The advertised APK is fetched from the ad's download URL.
        await(() -> !platform.hits("/data/app.apk").isEmpty());
    }
}
