/*
 * Shows the video splash for position 1002 in a host layout and fires the player's prepare and
 * completion callbacks by hand. It checks the cached file path, the mute icon shown once the video
 * is prepared, and that completion alone closes the splash with close tracking e=0.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;

import org.junit.Test;

/**
 * The splash video: its view plays the cached video muted and closes when the video ends.
 */
public class SplashVideoViewTest extends LaterScreenTesting {
    @Test
    public void splashVideoPlaysMutedAndClosesAtItsEnd() {
        // The video splash is loaded with zero width and height, unlike the image splash's 320 x
        // 480; its ad type is 1.
        SplashAd ad = loadSplash(1002, 0, 0);
        assertEquals(1, ad.getAdType());
        ad.setListener(new RecordingListener(events));
        View view = showInHost(ad);
        FixedTextureVideoView video = (FixedTextureVideoView) ((FrameLayout) view.findViewById(R.id.klevin_vv_videoview_container)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().endsWith("/klevin/ad/1002-video.mp4"));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.VISIBLE, view.findViewById(R.id.klevin_iv_sound).getVisibility());
        assertEquals(R.mipmap.klevin_mute_on, shadowOf(((android.widget.ImageView) view.findViewById(R.id.klevin_iv_sound)).getDrawable()).getCreatedFromResId());
        // A second of idle without completion keeps the splash open: only show has been reported.
        idle(1000);
        assertEquals("[show]", events.toString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(10);
        assertEquals("[show, closed]", events.toString());
        await(() -> !queries("/track/1002/0/close").isEmpty());
        // e=0 separates a close at the video's end from a skip close, which reports e=1.
        assertTrue(queries("/track/1002/0/close").get(0).startsWith("e=0&"));
    }
}
