package com.tencent.klevin.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.RewardAd;

import org.junit.Test;

/**
 * J11: a reward loaded through AdLoaderManager and shown by its wrapper plays the wrapper's ad and
 * tells the wrapper's listener.
 */
public class RewardFromWrapperTest extends LaterScreenTesting {
    @Test
    public void rewardFromItsWrapperPlaysToTheRewardAndCloses() {
        RewardAd ad = loadReward(2001);
        ad.setListener(new Listener());
        ad.show();
        RewardAdActivity screen = startNext(RewardAdActivity.class);
        VideoView video = (VideoView) ((FrameLayout) screen.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        // The wrapper's cached creative is what plays.
        assertTrue(String.valueOf(shadowOf(video).getVideoURIString()), shadowOf(video).getVideoURIString().endsWith("/klevin/ad/2001-video.mp4"));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/2001/0/imp").isEmpty());
        assertTrue(queries("/track/2001/0/imp").get(0).endsWith("&e=ad_imp&trigger=5"));

        // The 3 s video: the reward once it has been watched through.
        idle(3500);
        assertEquals("[show, reward]", events.toString());
        await(() -> !platform.hits("/track/2001/0/video/reward").isEmpty());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        screen.findViewById(R.id.klevin_ad_iv_close).performClick();
        assertEquals("[show, reward, complete, skip, closed]", events.toString());
        assertTrue(screen.isFinishing());
        // Shown once: the wrapper is no longer valid.
        assertTrue(!ad.isValid());
    }
}
