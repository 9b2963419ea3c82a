/*
 * Checks that a refreshed cloud config setting ad_reward to 0 makes the next reward load fail at
 * once with AD_INVALID_FUNCTION, while splash stays on. The config is changed on the server, the
 * main looper's clock is moved on a day so the periodic fetch runs, and then the load is made.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.config.AdConfigStore;

import org.junit.Test;

/** The cloud config, fetched again each request interval, switches a kind off for the next load. */
public class AdKindSwitchedOffTest extends AdScreenTesting {

    @Test
    public void nextCloudConfigSwitchesRewardOff() {
        // Only ad_reward is switched off, and the interval becomes 3600 s for fetches after this
        // one.
        platform.setConfig("2.0.0.21", "{\"request_interval\": 3600, \"ad_site_status\": {\"ad_reward\": 0}}");
        int fetches = platform.hits("/api/ad_conf/read").size();
        // The fetch after the first is due one request interval (the bundled config's day) later.
        idle(86400 * 1000L);
        await(() -> !AdConfigStore.getInstance().isRewardEnabled());
        assertTrue(platform.hits("/api/ad_conf/read").size() > fetches);

        RewardAdRequest.Builder request = new RewardAdRequest.Builder();
        request.setPosId(2001);
        RewardAd.load(request.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        });
        // Asserted right after load with no await, so the error is delivered within the load call
        // itself, before any request is made.
        assertEquals("[load error " + AdErrorCode.AD_INVALID_FUNCTION.code + "]", events.toString());
        // Splash stays enabled because the new config names only ad_reward.
        assertTrue(AdConfigStore.getInstance().isSplashEnabled());
    }
}
