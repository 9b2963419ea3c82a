/*
 * Loads a splash with the least wait time, 3000 ms, and moves the main looper's clock by exactly
 * that much, so that the timeout is the only callback recorded.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A splash whose answer comes after its wait time. */
public class SplashAdTimeoutTest extends AdScreenTesting {
    @Test
    public void splashThatMissesItsWaitTimeReportsTheTimeout() {
        SplashAdRequest.Builder request = new SplashAdRequest.Builder();
        request.setPosId(1001);
        request.setWaitTime(3000); // the least a splash may wait
        SplashAd.load(request.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                events.add("timeout");
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        });
        // The main looper's clock passes the wait time before the answer can arrive.
        idle(3000);
        // No await runs here: the timeout must have run within idle, and at that moment there is
        // no loaded or error entry.
        assertEquals("[timeout]", events.toString());
    }
}
