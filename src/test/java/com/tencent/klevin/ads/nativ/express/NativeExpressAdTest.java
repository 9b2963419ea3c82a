/*
 * Drives express ads end to end against a local AdPlatform server under Robolectric. One ad comes
 * through NativeExpressAdLoader and AdLoaderManager; the others are built directly from
 * NativeTesting.loadAds with NativeExpressAdImpl. Each test sets the shared listener, sizes and
 * renders the ad, then plays the WebView host's part by calling onPageFinished or onReceivedError
 * on its client. The listener records each callback as a string in events, so assertions compare
 * the whole ordered history. Tracking is checked by polling the server's hits, and the screens the
 * SDK starts are read from the shadow application's started-activity queue.
 */
package com.tencent.klevin.ads.nativ.express;

import static com.tencent.klevin.nativevideo.NativeTesting.hit;
import static com.tencent.klevin.nativevideo.NativeTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.klevin.ad.loader.AdLoaderManager;
import com.tencent.klevin.ad.loader.NativeExpressAdLoader;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.ads.widget.nativevideo.VideoContainer;
import com.tencent.klevin.nativevideo.NativeTesting;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.adplatform.AdPlatform;

/**
 * Express ads of the stand-in, the first loaded through NativeExpressAdLoader as the app loads
 * them, the others built as the loader builds them; sized and rendered into the app's layout: the image one as the template page of the assets, the video one
 * with its native video layer over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeExpressAdTest {
    private AdPlatform platform;
    private Application app;
    /**
     * Copy-on-write so the test thread can read the log while callbacks may add to it from other
     * threads; assertions compare its toString as one ordered history.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NativeExpressAd.AdInteractionListener listener = new NativeExpressAd.AdInteractionListener() {
        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Width and height are truncated to int, so a render of 320.0 by 200.0 logs as
            // rendered 320x200.
            events.add("rendered " + (int) width + "x" + (int) height);
        }

        @Override
        public void onRenderFailed(View view, int code, String msg) {
            events.add("failed " + code);
        }

        @Override
        public void onAdShow(View view) {
            events.add("show");
        }

        @Override
        public void onAdClick(View view) {
            events.add("click");
        }

        @Override
        public void onAdClose(View view) {
            events.add("close");
        }

        @Override
        public void onAdDetailClosed(int type) {
            // The type is logged as given; the video test expects 3 after the detail page is
            // destroyed.
            events.add("detailClosed " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        // initSdk receives the server only after install(), so the SDK starts against it.
        NativeTesting.initSdk(app, platform);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Builds the ad as the loader would, but without AdLoaderManager: the first ad the server
     * returns for posId, paired with a request for one ad.
     */
    private NativeExpressAdImpl load(long posId) throws Exception {
        NativeExpressAdRequest request = (NativeExpressAdRequest) new NativeExpressAdRequest.Builder()
                .setPosId(posId).setAdCount(1).build();
        return new NativeExpressAdImpl(request, NativeTesting.loadAds(platform, posId, 1).get(0));
    }

    private static void show(View adView) {
        // The ad view goes into a vertical layout of a fresh Activity, which is taken to visible
        // and then onto a shown window; the impression checks wait on this step.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        LinearLayout column = new LinearLayout(controller.get());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(adView);
        controller.get().setContentView(column);
        controller.start().resume().visible();
        NativeTesting.showWindow(controller.get());
    }

    /** The page engine (a host) finished loading what the ad gave it. */
    private static void finishPage(WebView web) {
        // Calling the client directly takes the place of the page load that the shadow WebView
        // does not perform; render results appear only after this call, as the assertions around
        // it show.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    }

    /**
     * Finds an overlay button by its FrameLayout gravity, TOP combined with LEFT or RIGHT. The
     * cast assumes every ImageView child has FrameLayout params, and a missing button throws
     * AssertionError naming the gravity.
     */
    private static ImageView button(ViewGroup adView, int gravity) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            View child = adView.getChildAt(i);
            if (child instanceof ImageView
                    && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.TOP | gravity)) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no button at " + gravity);
    }

    private static void tap(View view) {
        // Both events share the down time, and the up follows 50 ms later at the same point, so
        // the view sees a short tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void templateAdLoadedRendersItsFilledPageReportsShowAndClickAndCloses() throws Exception {
        List<NativeExpressAd> loaded = new CopyOnWriteArrayList<>();
        NativeExpressAdRequest request = (NativeExpressAdRequest) new NativeExpressAdRequest.Builder()
                .setPosId(5001).setAdCount(1).build();
        AdLoaderManager.getInstance().execute(new NativeExpressAdLoader(request, new NativeExpressAd.NativeExpressAdLoadListener() {
            @Override
            public void onAdLoaded(List<NativeExpressAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                events.add("load error " + code);
            }
        }));
        // Waits for either outcome; an error lands in events, and the next assert then shows its
        // code.
        waitFor("load", () -> !loaded.isEmpty() || !events.isEmpty());
        assertEquals("[]", events.toString());
        assertEquals(1, loaded.size());
        NativeExpressAd ad = loaded.get(0);
        assertFalse(ad.isVideoAd());
        ad.setInteractionListener(listener);
        // 320x200 is the size the render callback must echo back.
        ad.setAdSize(new AdSize(320, 200));
        ad.render();
        NativeExpressAdView adView = (NativeExpressAdView) ad.getAdView();
        WebView web = (WebView) adView.getChildAt(0);
        // The template is loaded as data with a base URL, so the filled HTML is read back from the
        // shadow: the image points at the server's data path for 5001, the title and button text
        // are filled in, and no {TITLE} placeholder is left.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("src=\"" + platform.baseUrl() + "/data/5001-image.png\""));
        assertTrue(page.contains(">Express title<"));
        assertTrue(page.contains(">Open<"));
        assertFalse(page.contains("{TITLE}"));

        finishPage(web);
        // render() alone logs nothing; rendered appears only once the page has finished.
        assertEquals("[rendered 320x200]", events.toString());
        show(adView);
        waitFor("impression", () -> hit(platform, "/track/5001/0/imp", "e=ad_imp"));
        assertEquals("[rendered 320x200, show]", events.toString());

        // A tap on the page: tracked, reported, and the landing page opens.
        tap(web);
        // Index 2 follows rendered and show, so the click callback is checked by its position in
        // the log.
        assertEquals("click", events.get(2));
        waitFor("click tracking", () -> hit(platform, "/track/5001/0/click", "e=ad_click"));
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(platform.baseUrl() + "/data/landing.html", landing.getStringExtra("url"));

        // On the image ad the close button sits at the top right; on the video ad it is at the top
        // left, with the sound button at the top right.
        button(adView, Gravity.RIGHT).performClick();
        assertEquals("close", events.get(3));
        // The close ping carries e=1 rather than an event name.
        waitFor("close tracking", () -> hit(platform, "/track/5001/0/close", "e=1"));
        ad.destroy();
    }

    @Test
    public void templateAdWhosePageFailsReportsRenderFailed() throws Exception {
        NativeExpressAdImpl ad = load(5001);
        ad.setInteractionListener(listener);
        ad.render();
        WebView web = (WebView) ad.getAdView().getChildAt(0);
        // Error -2 arrives before the page finishes, and only failed -2 may be logged, so the
        // later onPageFinished must not also report a successful render.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "about:blank");
        finishPage(web);
        assertEquals("[failed -2]", events.toString());
    }

    @Test
    public void videoAdRendersPlaysMutedTogglesSoundAndItsClickOpensTheDetailPage() throws Exception {
        // The device's media player (a host) knows any video: 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // 5002 is the position whose ad the server returns as a video, as isVideoAd confirms.
        NativeExpressAdImpl ad = load(5002);
        assertTrue(ad.isVideoAd());
        List<String> video = new CopyOnWriteArrayList<>();
        ad.setVideoAdListener(new NativeExpressAd.VideoAdListener() {
            @Override
            public void onVideoCached(View view) {
                video.add("cached");
            }

            @Override
            public void onVideoLoad(View view) {
                video.add("load");
            }

            @Override
            public void onVideoError(View view, int what, int extra) {
                video.add("error");
            }

            @Override
            public void onVideoStartPlay(View view) {
                video.add("start");
            }

            @Override
            public void onVideoPaused(View view) {
                video.add("paused");
            }

            // Progress updates are not logged, so the video log holds only the state changes.
            @Override
            public void onProgressUpdate(View view, long current, long duration) {
            }

            @Override
            public void onVideoComplete(View view) {
                video.add("complete");
            }
        });
        ad.setInteractionListener(listener);
        ad.setAdSize(new AdSize(320, 400));
        ad.render();
        NativeExpressAdView adView = ad.getAdView();
        WebView web = (WebView) adView.getChildAt(0);
        // The video ad still loads a page with its cover image, and the video layer is laid over
        // it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"" + platform.baseUrl() + "/data/5002-image.png\""));
        // Caching runs off the test thread, so it is polled before the page is finished.
        waitFor("video cached", () -> video.contains("cached"));
        finishPage(web);
        assertEquals("[rendered 320x400]", events.toString());

        show(adView);
        // Playback, the show callback and the impression can arrive at different times, so each is
        // waited for separately.
        waitFor("play", () -> video.contains("start"));
        waitFor("impression", () -> events.contains("show"));
        assertTrue(hit(platform, "/track/5002/0/imp", "e=ad_imp"));
        // Muted as the request asks; the sound button turns it on.
        ImageView sound = button(adView, Gravity.RIGHT);
        // Drawables are compared by the resource id they were created from, which shows which icon
        // the ImageView holds.
        assertEquals(com.tencent.klevin.R.mipmap.klevin_mute_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(com.tencent.klevin.R.mipmap.klevin_mute_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // A click on the video of an ad with a landing page: the detail page.
        VideoContainer container = null;
        // If there were several VideoContainer children the last would win; the assert below only
        // requires one.
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (adView.getChildAt(i) instanceof VideoContainer) {
                container = (VideoContainer) adView.getChildAt(i);
            }
        }
        assertNotNull(container);
        ((ViewGroup) container.getChildAt(0)).performClick();
        // The click opens NativeAdDetailActivity; taking that activity through destroy delivers
        // onAdDetailClosed with type 3.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.class.getName(),
                detail.getComponent().getClassName());
        Robolectric.buildActivity(com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.class, detail)
                .setup().pause().stop().destroy();
        waitFor("detail closed", () -> events.contains("detailClosed 3"));

        // In the video layout the close button is at the top left.
        button(adView, Gravity.LEFT).performClick();
        assertTrue(events.contains("close"));
        waitFor("close tracking", () -> hit(platform, "/track/5002/0/close", "e=1"));
        ad.destroy();
    }
}
