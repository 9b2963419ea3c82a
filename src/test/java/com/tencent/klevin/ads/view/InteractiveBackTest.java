/*
 * Shows the playable and sends back to its screen at once, before any bridge call, and expects
 * closed as the only callback, with no show.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;

import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.RewardAd;

import org.junit.Test;

/** The playable left with the back key before its page has loaded: the app hears that it closed. */
public class InteractiveBackTest extends LaterScreenTesting {
    @Test
    public void backBeforeThePageLoadsClosesTheAd() throws Exception {
        RewardAd ad = loadReward(2002);
        ad.setListener(new RecordingListener(events));
        ad.show();
        startNext(InteractiveActivity.class).onBackPressed();
        // The 10 ms idle lets the posted close callback run.
        idle(10);
        assertEquals("[closed]", events.toString());
    }
}
