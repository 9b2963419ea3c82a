/*
 * Loads a reward ad with a property reward trigger and checks that the trigger went out in the
 * request, then shows the ad and drives its video by hand. Playback is started by calling the
 * VideoView's stored prepare listener; moving the clock 3.5 s gives the reward and its track, then
 * the completion listener and the close control end the ad.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;

import org.junit.Test;

/** A reward video played to its reward and closed. */
public class RewardAdTest extends AdScreenTesting {
    @Test
    public void rewardPlaysToItsRewardAndCloses() {
        RewardAdRequest.Builder request = new RewardAdRequest.Builder();
        request.setPosId(2001);
        request.setRewardTrigger(RewardAdRequest.TRIGGER_PROPERTY);
        final RewardAd[] loaded = new RewardAd[1];
        RewardAd.load(request.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        });
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);
        // The last request on the v1 ad path is the one this load just sent.
        Sspservice.SspRequest sent = lastAdRequest();
        assertEquals(RewardAdRequest.TRIGGER_PROPERTY, sent.position[0].adRewardTrigger);

        loaded[0].setListener(new RecordingListener(events));
        loaded[0].show();
        Activity screen = startNext();
        // The video view is the first child of the container, as the SDK builds it.
        VideoView video = (VideoView) ((FrameLayout) screen.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        // The prepared listener the SDK set is called by hand with a new player, which starts the
        // ad's playback path.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("[show]", events.toString());
        await(() -> query("/track/2001/0/imp") != null);
        // The impression track ends with e=ad_imp and trigger=3.
        assertTrue(query("/track/2001/0/imp").endsWith("&e=ad_imp&trigger=3"));

        // The 3 s video: the reward when it has been watched through.
        idle(3500);
        assertTrue(events.toString(), events.contains("reward"));
        await(() -> !platform.hits("/track/2001/0/video/reward").isEmpty());
        // Completion is called by hand with a null player, after the reward, so "complete" follows
        // "reward".
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(events.contains("complete"));
        // The close control is clicked once the video has completed, and the close must reach the
        // listener as "closed".
        screen.findViewById(R.id.klevin_ad_iv_close).performClick();
        assertTrue(events.toString(), events.contains("closed"));
    }
}
