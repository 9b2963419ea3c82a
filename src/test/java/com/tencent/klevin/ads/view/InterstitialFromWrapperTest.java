/*
 * Loads an interstitial for position 3001 through the shared loader, shows it and drives the
 * screen's image and close button. It checks the listener log and the impression and click pings
 * the server receives.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.InterstitialAd;

import org.junit.Test;

/**
 * An interstitial loaded through AdLoaderManager and shown by its wrapper shows the wrapper's
 * image and tells the wrapper's listener.
 */
public class InterstitialFromWrapperTest extends LaterScreenTesting {
    @Test
    public void interstitialFromItsWrapperShowsItsImageAndReportsClickAndClose() {
        InterstitialAd ad = loadInterstitial(3001);
        ad.setListener(new RecordingListener(events));
        ad.show();
        InterstitialAdActivity screen = startNext(InterstitialAdActivity.class);
        ImageView image = screen.findViewById(R.id.klevin_iv_interstitial);
        // An intrinsic height of 480 shows that the ad's image was decoded into the view, which
        // relies on the native graphics mode set on the base class.
        assertEquals(480, image.getDrawable().getIntrinsicHeight());
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/3001/0/imp").isEmpty());

        idle(600); // a tap, not a repeat of the last one
        image.performClick();
        await(() -> !queries("/track/3001/0/click").isEmpty());
        // The click query is exactly e=ad_click, with no other parameters.
        assertEquals("e=ad_click", queries("/track/3001/0/click").get(0));
        screen.findViewById(R.id.klevin_iv_close).performClick();
        assertEquals("[show, click, closed]", events.toString());
        assertTrue(screen.isFinishing());
    }
}
