/*
 * Drives one reward ad end to end through the shared fixtures of LaterScreenTesting: loadReward,
 * startNext, events, queries and the platform hits. Robolectric shadows do not play video, so the
 * test fires the player's prepare and completion callbacks by hand and advances time with idle.
 * The assertions follow a fixed order: prepare comes before the impression, the 3 s video is idled
 * past before the reward, and completion comes before the web end card, its click and the close.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.RewardAd;

import org.junit.Test;

/**
 * A reward loaded through AdLoaderManager and shown by its wrapper plays the wrapper's ad,
 * with the later generation's bottom card and web end card, and tells the wrapper's listener.
 */
public class RewardFromWrapperTest extends LaterScreenTesting {
    @Test
    public void rewardFromItsWrapperPlaysToTheRewardAndCloses() {
        RewardAd ad = loadReward(2001);
        ad.setListener(new RecordingListener(events));
        ad.show();
        RewardAdActivity screen = startNext(RewardAdActivity.class);
        VideoView video = (VideoView) ((FrameLayout) screen.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        // The wrapper's cached creative is what plays.
        assertTrue(String.valueOf(shadowOf(video).getVideoURIString()), shadowOf(video).getVideoURIString().endsWith("/klevin/ad/2001-video.mp4"));
        // The shadowed VideoView does not prepare on its own, so onPrepared is fired by hand; the
        // show event and the impression tracking follow from it.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/2001/0/imp").isEmpty());
        assertTrue(queries("/track/2001/0/imp").get(0).endsWith("&e=ad_imp&trigger=5"));

        // The 3 s video: the reward once it has been watched through.
        idle(3500);
        // Idling 3500 ms goes half a second past the 3 s video, so the reward event is in the list
        // before this check.
        assertEquals("[show, reward]", events.toString());
        await(() -> !platform.hits("/track/2001/0/video/reward").isEmpty());
        // The bottom card: the ad's card info and its download button.
        View card = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Advertised", ((TextView) card.findViewById(R.id.klevin_tv_ad_title)).getText().toString());
        assertEquals("An app to download", ((TextView) card.findViewById(R.id.klevin_tv_ad_description)).getText().toString());

        // At the end: the web end card, its template filled from the card info, shown once rendered.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ViewGroup endCard = screen.findViewById(R.id.klevin_reward_endcard_root);
        // The WebView is taken as the last child of the end-card root, so a change in the layout's
        // child order breaks this lookup.
        WebView web = (WebView) endCard.getChildAt(endCard.getChildCount() - 1);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Advertised</h2>") && page.contains(">Download</button>"));
        // The shadow does not render pages, so onPageFinished is fired by hand; the end card is
        // checked as visible only after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        await(() -> queries("/track/2001/0/imp").size() == 2);
        assertTrue(queries("/track/2001/0/imp").get(1).endsWith("&e=endcard_imp&trigger=5"));
        // A tap on it is the ad's click.
        idle(600);
        // A tap needs an ACTION_DOWN followed by an ACTION_UP at the same point, here (10, 10)
        // inside the web view.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> !queries("/track/2001/0/click").isEmpty());
        assertEquals("e=endcard_click", queries("/track/2001/0/click").get(0));

        idle(600);
        screen.findViewById(R.id.klevin_ad_iv_close).performClick();
        // A close after the reward reports complete, click and skip before closed, in that order.
        assertEquals("[show, reward, complete, click, skip, closed]", events.toString());
        assertTrue(screen.isFinishing());
        // Shown once: the wrapper is no longer valid.
        assertTrue(!ad.isValid());
    }
}
