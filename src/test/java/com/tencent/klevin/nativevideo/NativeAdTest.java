package com.tencent.klevin.nativevideo;

import static com.tencent.klevin.nativevideo.NativeTesting.hit;
import static com.tencent.klevin.nativevideo.NativeTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;


import com.tencent.klevin.ad.loader.AdLoaderManager;
import com.tencent.klevin.ad.loader.NativeAdLoader;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.adplatform.AdPlatform;

/**
 * Native image and video ads (templates 201/203 image, 202/204 video) of the stand-in, the
 * first loaded through NativeAdLoader as the app loads them, the others built as the loader builds
 * them; shown in an app's layout, exposed, clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdPlatform platform;
    private Application app;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NativeAd.AdInteractionListener listener = new NativeAd.AdInteractionListener() {
        @Override
        public void onAdShow(NativeAd ad) {
            events.add("show");
        }

        @Override
        public void onAdClick(NativeAd ad, View view) {
            events.add("click");
        }

        @Override
        public void onAdError(NativeAd ad, int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onAdDetailClosed(NativeAd ad, int type) {
            events.add("detailClosed " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        NativeTesting.initSdk(app, platform);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private static NativeAdRequest request(long posId) {
        return (NativeAdRequest) new NativeAdRequest.Builder().setAutoDownloadPolicy(0)
                .setPosId(posId).setAdCount(1).build();
    }

    /** The app's layout: the ad's view in a full-width column. */
    private Activity show(View adView) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(column);
        controller.start().resume().visible();
        NativeTesting.showWindow(activity);
        return activity;
    }

    @Test
    public void imageAdLoadedShowsItsImageReportsImpressionAndItsEndAndClickOpensTheLandingPage() throws Exception {
        List<NativeAd> loaded = new CopyOnWriteArrayList<>();
        AdLoaderManager.getInstance().execute(new NativeAdLoader(request(4001), new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        }));
        waitFor("load", () -> !loaded.isEmpty() || !events.isEmpty());
        assertEquals("[]", events.toString());
        assertEquals(1, loaded.size());
        NativeAd ad = loaded.get(0);
        assertTrue(ad instanceof NativeImageAd);
        assertEquals("Native title", ad.getTitle());
        assertEquals(platform.baseUrl() + "/data/4001-image.png", ad.getImageList().get(0).getImageUrl());
        View adView = ad.getAdView();
        ad.registerAdInteractionViews(adView, Collections.singletonList(adView), listener);
        show(adView);

        ImageView image = (ImageView) ((ViewGroup) adView).getChildAt(1);
        waitFor("image", () -> image.getDrawable() != null);
        waitFor("impression", () -> hit(platform, "/track/4001/0/imp", "e=ad_imp"));
        assertEquals("[show]", events.toString());
        // Out of sight: the impression ends at once, with its duration.
        adView.setVisibility(View.GONE);
        waitFor("impression end", () -> hit(platform, "/track/4001/0/impend", "dur="));
        assertFalse(hit(platform, "/track/4001/0/impend", "dur={IMP_DURATION}"));

        adView.setVisibility(View.VISIBLE);
        adView.performClick();
        assertEquals("[show, click]", events.toString());
        waitFor("click tracking", () -> hit(platform, "/track/4001/0/click", "e=ad_click"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(platform.baseUrl() + "/data/landing.html", landing.getStringExtra("url"));

        // Clicked: destroying the ad reports no skip.
        ad.destroy();
        assertTrue(platform.hits("/track/4001/0/close").isEmpty());
    }

    @Test
    public void imageAdDestroyedAfterItsImpressionUnclickedReportsTheSkip() throws Exception {
        NativeImageAd ad = new NativeImageAd(request(4001), NativeTesting.loadAds(platform, 4001, 1).get(0));
        View adView = ad.getAdView();
        // Registered before it is seen: the show check waits for the view.
        ad.registerAdInteractionViews(adView, null, listener);
        show(adView);
        waitFor("impression", () -> events.contains("show"));
        ad.destroy();
        waitFor("skip", () -> hit(platform, "/track/4001/0/close", "e=1"));
    }

    @Test
    public void videoAdAutoPlaysReportsItsQuartersAndClickHandsThePlayerToTheDetailPage() throws Exception {
        NativeVideoAd ad = new NativeVideoAd(request(4002), NativeTesting.loadAds(platform, 4002, 1).get(0));
        List<String> video = new CopyOnWriteArrayList<>();
        ad.setVideoAdListener(new NativeAd.VideoAdListener() {
            @Override
            public void onVideoCached(NativeAd a) {
                video.add("cached");
            }

            @Override
            public void onVideoLoad(NativeAd a) {
                video.add("load");
            }

            @Override
            public void onVideoError(int what, int extra) {
                video.add("error");
            }

            @Override
            public void onVideoStartPlay(NativeAd a) {
                video.add("start");
            }

            @Override
            public void onVideoPaused(NativeAd a) {
                video.add("paused");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoComplete(NativeAd a) {
                video.add("complete");
            }
        });
        ViewGroup adView = (ViewGroup) ad.getAdView();
        FixedTextureVideoView videoView = (FixedTextureVideoView) adView.getChildAt(0);
        ad.registerAdInteractionViews(adView, Collections.singletonList(adView), listener);
        show(adView);

        // Downloaded, seen, then played muted from the cached file.
        waitFor("start", () -> video.contains("start"));
        assertEquals("cached", video.get(0));
        waitFor("impression", () -> hit(platform, "/track/4002/0/imp", "e=ad_imp"));
        assertTrue(events.contains("show"));
        assertTrue(videoView.getVideoPath().endsWith("/klevin/ad/4002-video.mp4"));
        assertTrue(ad.isMute());
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(video.contains("load"));
        waitFor("play start", () -> hit(platform, "/track/4002/0/play", "e=ad_apk_play_start"));
        shadowOf(videoView).setDuration(8000);
        videoView.seekTo(2000);
        waitFor("one quarter", () -> hit(platform, "/track/4002/0/play", "e=ad_apk_play_one_quarter"));
        videoView.seekTo(4000);
        waitFor("one half", () -> hit(platform, "/track/4002/0/play", "e=ad_apk_play_one_half"));
        ad.setMute(false);
        assertFalse(ad.isMute());

        // A landing-page ad: the click opens the detail page, which takes the player.
        adView.performClick();
        waitFor("click tracking", () -> hit(platform, "/track/4002/0/click", "e=ad_click"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeAdDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<NativeAdDetailActivity> page = Robolectric.buildActivity(NativeAdDetailActivity.class, detail).setup();
        FrameLayout container = page.get().findViewById(com.tencent.klevin.R.id.klevin_native_detail_video);
        assertSame(container, videoView.getParent());
        // The detail page carries the sound on as the ad had it.
        assertFalse(videoView.isMute());
        page.pause().stop().destroy();
        waitFor("detail closed", () -> events.contains("detailClosed 3"));
        assertSame(adView, videoView.getParent());
        assertEquals(0, adView.indexOfChild(videoView));
        ad.destroy();
    }

    @Test
    public void videoAdWhoseFileCantBeFetchedShowsTheFailureAndReportsIt() throws Exception {
        NativeVideoAd ad = new NativeVideoAd(request(4003), NativeTesting.loadAds(platform, 4003, 1).get(0));
        ViewGroup adView = (ViewGroup) ad.getAdView();
        ad.registerAdInteractionViews(adView, null, listener);
        show(adView);
        // Fetched twice (one retry), then the video ad's code for template 204.
        waitFor("error", () -> events.contains("error 1004"));
        assertEquals(2, platform.hits("/data/missing.mp4").size());
        ViewGroup controller = (ViewGroup) adView.getChildAt(1);
        boolean errorShown = false;
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof android.widget.TextView && child.getVisibility() == View.VISIBLE
                    && app.getString(com.tencent.klevin.R.string.klevin_video_error)
                    .contentEquals(((android.widget.TextView) child).getText())) {
                errorShown = true;
            }
        }
        assertTrue(errorShown);
        assertNotNull(ad.getAdView());
        ad.destroy();
    }
}
