/*
 * Drives an ad SDK end to end inside a Robolectric test. One JUnit method starts a local HTTP ad
 * platform, then calls helper steps in a fixed order: init, loads and shows through each public
 * entry point, an APK download, and a final printout of what the platform recorded. Ads load on
 * the SDK's own threads, so each step waits with waitFor, which runs due main-looper tasks and
 * sleeps in real time. idle moves the looper's clock forward so SDK timers fire. Robolectric only
 * records the activities the SDK starts, so startNext launches each one by hand and save draws its
 * window to a PNG under out.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.videocache.VideoCacheService;
import com.tencent.klevin.ad.loader.AdLoaderManager;
import com.tencent.klevin.ad.loader.InterstitialAdLoader;
import com.tencent.klevin.ad.loader.NativeAdLoader;
import com.tencent.klevin.ad.loader.NativeExpressAdLoader;
import com.tencent.klevin.ad.loader.RewardAdLoader;
import com.tencent.klevin.ad.loader.SplashAdLoader;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.callback.KleinResponseCallback;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.listener.InitializationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.adplatform.AdPlatform;

/**
 * The example: a host app on Robolectric that starts the stand-in ad platform, points the SDK at
 * it and runs the SDK's jobs from their public starts, printing every callback and saving a PNG of
 * each ad screen under target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {
    /**
     * Robolectric's application for the whole run. Every SDK init, package-manager and
     * connectivity shadow, and started-activity queue in this class goes through it, so intents
     * the SDK starts show up on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Relative to the process working directory. save writes name.png here, replacing a file of
     * the same name left by an earlier run.
     */
    private final File out = new File("target/example");

    @Test
    public void run() throws Exception {
        // mkdirs returns false without throwing when the folder already exists. If it cannot be
        // made, the first save fails when it opens its FileOutputStream.
        out.mkdirs();
        // The platform is up before any SDK call, and later steps read its recorded hits and log
        // reports. The finally block stops it even when a step throws.
        AdPlatform platform = AdPlatform.start(0).install();
        System.out.println("ad platform stand-in at " + platform.baseUrl());
        try {
            // setup runs create, start, resume and visible, giving a laid-out host whose container
            // laterGenerationScreens adds the splash view to.
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            // Registered before start, because the interstitial click at the end of start ends in
            // an install intent that must resolve to an activity.
            installer();
            start(platform);
            // The steps share the SDK state that start's init leaves behind, so they keep this
            // order. apkDownload also waits for the DownloadManager service registered after init.
            laterGenerationLoads(platform);
            laterGenerationScreens(host);
            nativeAds();
            apkDownload(platform);
            // Ends with deinKleinAdSDK, so only results follows it, and results only reads router
            // services and the platform's records.
            oldestGeneration();
            results(platform);
        } finally {
            platform.stop();
        }
    }

    /**
     * KlevinManager's init, then load and show of a splash, a reward and an interstitial,
     * and the interstitial's click downloading the advertised APK to the installer.
     */
    private void start(AdPlatform platform) throws Exception {
        // Init reports through this listener, but nothing waits on onSuccess. The next wait
        // watches the platform for the cloud-config request instead.
        KlevinManager.init(app, new KlevinConfig.Builder().appId("1001").build(), new InitializationListener() {
            @Override
            public void onSuccess() {
                print("KlevinManager init onSuccess, version " + KlevinManager.getVersion());
            }

            @Override
            public void onError(int code, String message) {
                print("KlevinManager init onError " + code + " " + message);
            }

            @Override
            public void onIdentifier(boolean support, String identifier) {
                print("KlevinManager onIdentifier " + support + " '" + identifier + "'");
            }
        });
        // The download engine is up once the cloud config has been asked for.
        waitFor(() -> platform.hits("/api/ad_conf/read").stream().anyMatch(hit -> hit.query.contains("sdk_ver=2.0.0.21")));
        // One Listener serves the splash, reward and interstitial screens. Its printed lines name
        // only the event, and the order of steps tells which ad raised it.
        Listener listener = new Listener();

        SplashAdRequest.Builder splashRequest = new SplashAdRequest.Builder();
        splashRequest.setPosId(1001);
        splashRequest.setWaitTime(5000);
        // A one-element array acts as a mutable slot. The anonymous listener may only capture
        // effectively final locals, and the wait below polls the slot until onAdLoaded fills it.
        final SplashAd[] splash = new SplashAd[1];
        SplashAd.load(splashRequest.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                print("SplashAd onTimeOut");
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                print("SplashAd onAdLoaded");
                splash[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print("SplashAd onAdLoadError " + code + " " + message);
            }
        });
        // On a load error or timeout the slot stays null. The wait then ends after 10 s and
        // setListener throws NullPointerException, which stops the run.
        waitFor(() -> splash[0] != null);
        splash[0].setListener(listener);
        // Under Robolectric show opens nothing; the start intent it issues is only queued, and
        // startNext takes and launches it.
        splash[0].show();
        Activity splashScreen = startNext();
        save(splashScreen, "splash");
        // Moves the main looper's clock 6 s, so the splash's time-driven work runs before the
        // reward load starts.
        idle(6000);

        RewardAdRequest.Builder rewardRequest = new RewardAdRequest.Builder();
        rewardRequest.setPosId(2001);
        final RewardAd[] reward = new RewardAd[1];
        RewardAd.load(rewardRequest.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                print("RewardAd onAdLoaded");
                reward[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print("RewardAd onAdLoadError " + code + " " + message);
            }
        });
        waitFor(() -> reward[0] != null);
        reward[0].setListener(listener);
        reward[0].show();
        Activity rewardScreen = startNext();
        // The reward layout holds its VideoView as the first child of klevin_vv_video_container.
        // This cast depends on that layout.
        VideoView video = (VideoView) ((FrameLayout) rewardScreen.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        // Robolectric plays no media, so the prepared listener the SDK set on the VideoView is
        // called by hand with a fresh MediaPlayer, as if the video were ready.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        save(rewardScreen, "reward");
        // Three more seconds of looper time pass before completion. Completion is then sent with a
        // null MediaPlayer, so the SDK's listener runs with no player object.
        idle(3000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // performClick runs the close view's click listener at once on this thread, closing the
        // reward screen before the interstitial loads.
        rewardScreen.findViewById(R.id.klevin_ad_iv_close).performClick();

        InterstitialAdRequest.Builder interstitialRequest = new InterstitialAdRequest.Builder();
        interstitialRequest.setPosId(3001);
        final InterstitialAd[] interstitial = new InterstitialAd[1];
        InterstitialAd.load(interstitialRequest.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                print("InterstitialAd onAdLoaded");
                interstitial[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print("InterstitialAd onAdLoadError " + code + " " + message);
            }
        });
        waitFor(() -> interstitial[0] != null);
        interstitial[0].setListener(listener);
        interstitial[0].show();
        Activity interstitialScreen = startNext();
        save(interstitialScreen, "interstitial");
        // 600 ms of looper time run before the click on the interstitial image, which starts the
        // download of the advertised APK.
        idle(600);
        interstitialScreen.findViewById(R.id.klevin_iv_interstitial).performClick();
        // peek leaves the intent queued so the next line can take it. It only appears once the
        // download has ended and the SDK has asked to open the APK.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The intent the installer filter matches has ACTION_VIEW, a content URI and the APK MIME
        // type; this line prints what actually arrived.
        print("APK download ended in " + install.getAction() + " " + install.getData() + " (" + install.getType() + ")");
        print("tracking pings: " + platform.hits("/track/"));
        // Counts every log report the platform received so far, of any type; results splits them
        // by type at the end.
        print("log reports uploaded: " + platform.logReports().size());
    }

    /**
     * AdLoaderManager loads a splash, a reward and an interstitial; prints each wrapper's
     * eCPM and validity.
     */
    private void laterGenerationLoads(AdPlatform platform) throws Exception {
        // Every callback adds one entry, whether it reports success, error or timeout, so the size
        // counts finished loads. The waits for 1, 2 and 3 make the three loads run one after
        // another.
        final List<String> done = new ArrayList<>();
        SplashAdRequest.Builder splashBuilder = new SplashAdRequest.Builder();
        splashBuilder.setWaitTime(3000);
        splashBuilder.setPosId(1001);
        SplashAdRequest splashRequest = splashBuilder.build();
        SplashAdLoader splashLoader = new SplashAdLoader(splashRequest, new SplashAd.SplashAdLoadListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                done.add("splash");
                print("SplashAd loaded eCPM=" + ad.getECPM() + " valid=" + ad.isValid());
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                done.add("splash");
                print("SplashAd error " + code + " " + msg);
            }

            @Override
            public void onTimeOut() {
                done.add("splash");
                print("SplashAd timeout");
            }
        });
        // The splash loader is given the wait time itself, copied from the built request, so both
        // carry 3000 ms.
        splashLoader.setWaitTime(splashRequest.getWaitTime());
        // execute hands the loader to the shared manager singleton. The result comes back only
        // through the listener above.
        AdLoaderManager.getInstance().execute(splashLoader);
        waitFor(() -> done.size() == 1);
        RewardAdRequest.Builder rewardBuilder = new RewardAdRequest.Builder();
        rewardBuilder.setPosId(2001);
        AdLoaderManager.getInstance().execute(new RewardAdLoader(rewardBuilder.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onVideoPrepared(RewardAd ad) {
                print("RewardAd video prepared");
            }

            @Override
            public void onAdLoaded(RewardAd ad) {
                done.add("reward");
                print("RewardAd loaded eCPM=" + ad.getECPM() + " valid=" + ad.isValid());
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                done.add("reward");
                print("RewardAd error " + code + " " + msg);
            }
        }));
        waitFor(() -> done.size() == 2);
        InterstitialAdRequest.Builder interstitialBuilder = new InterstitialAdRequest.Builder();
        interstitialBuilder.setPosId(3001);
        AdLoaderManager.getInstance().execute(new InterstitialAdLoader(interstitialBuilder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                done.add("interstitial");
                print("InterstitialAd loaded eCPM=" + ad.getECPM() + " valid=" + ad.isValid());
                // The app's auction won by this ad, at the second price.
                ad.sendWinNotificationWithPrice(150);
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                done.add("interstitial");
                print("InterstitialAd error " + code + " " + msg);
            }
        }));
        // The win notice is sent from inside onAdLoaded, but its request reaches the platform on
        // its own. So /win/3001 gets a separate wait before get(0) reads the first hit, which
        // throws if that wait timed out with none.
        waitFor(() -> done.size() == 3);
        waitFor(() -> !platform.hits("/win/3001").isEmpty());
        print("win notice: " + platform.hits("/win/3001").get(0));
    }

    /**
     * NativeAdLoader loads a native image ad and a native video ad, whose views the app
     * puts in its layout; NativeExpressAdLoader loads an express ad, sized, rendered and put there
     * too.
     */
    private void nativeAds() throws Exception {
        // A second host, apart from run's, so the native screenshot shows only the views added
        // here.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A vertical column in the host container. Both native views and the express view stack in
        // it in the order they are added.
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        host.container.addView(column);
        // The window manager tells the window it is shown (Robolectric's leaves it "not visible",
        // so no ad view would ever count as seen).
        host.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        final List<NativeAd> nativeAds = new ArrayList<>();
        // Placements load one at a time, 4001 then 4002. If each returns one ad, index 0 is 4001's
        // ad and index 1 is 4002's, whose video results counts as /data/4002-video.mp4 fetches.
        for (long posId : new long[]{4001, 4002}) {
            NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
            builder.setPosId(posId);
            // The count before this load, captured per round so the lambda can use it. With one ad
            // per load it is 0 for 4001, then 1 for 4002, and the wait ends once this placement's
            // ads are added.
            int before = nativeAds.size();
            AdLoaderManager.getInstance().execute(new NativeAdLoader(builder.build(), new NativeAd.NativeAdLoadListener() {
                @Override
                public void onAdLoaded(List<NativeAd> ads) {
                    // Reads the first ad, so it assumes the list is not empty.
                    print("NativeAd loaded: '" + ads.get(0).getTitle() + "' (" + ads.get(0).getClass().getSimpleName() + ")");
                    nativeAds.addAll(ads);
                }

                @Override
                public void onAdLoadError(int code, String msg) {
                    print("NativeAd error " + code + " " + msg);
                }
            }));
            waitFor(() -> nativeAds.size() > before);
        }
        NativeAd.AdInteractionListener nativeListener = new NativeAd.AdInteractionListener() {
            @Override
            public void onAdShow(NativeAd ad) {
                print("NativeAd onAdShow '" + ad.getTitle() + "'");
            }

            @Override
            public void onAdClick(NativeAd ad, View view) {
                print("NativeAd onAdClick '" + ad.getTitle() + "'");
            }

            @Override
            public void onAdError(NativeAd ad, int code, String msg) {
                print("NativeAd onAdError " + code + " " + msg);
            }

            @Override
            public void onAdDetailClosed(NativeAd ad, int type) {
                print("NativeAd onAdDetailClosed " + type);
            }
        };
        // The video listener goes on index 1, which is 4002's ad only when 4001 returned exactly
        // one ad. If fewer than two ads arrived in all, get(1) throws.
        nativeAds.get(1).setVideoAdListener(new NativeAd.VideoAdListener() {
            @Override
            public void onVideoCached(NativeAd a) {
                print("NativeAd onVideoCached");
            }

            @Override
            public void onVideoLoad(NativeAd a) {
                print("NativeAd onVideoLoad");
            }

            @Override
            public void onVideoError(int what, int extra) {
                print("NativeAd onVideoError " + what + " " + extra);
            }

            @Override
            public void onVideoStartPlay(NativeAd a) {
                print("NativeAd onVideoStartPlay");
            }

            @Override
            public void onVideoPaused(NativeAd a) {
                print("NativeAd onVideoPaused");
            }

            // Progress ticks are received but not printed.
            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoComplete(NativeAd a) {
                print("NativeAd onVideoComplete");
            }
        });
        for (NativeAd ad : nativeAds) {
            // The whole ad view is passed both as the container and as its only clickable view,
            // sharing one listener for both native ads.
            View adView = ad.getAdView();
            ad.registerAdInteractionViews(adView, Collections.singletonList(adView), nativeListener);
            // Each native view takes the full width and 130 px of height in the column.
            column.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 130));
        }

        final List<NativeExpressAd> expressAds = new ArrayList<>();
        NativeExpressAdRequest.Builder expressBuilder = new NativeExpressAdRequest.Builder();
        expressBuilder.setPosId(5001);
        AdLoaderManager.getInstance().execute(new NativeExpressAdLoader(expressBuilder.build(), new NativeExpressAd.NativeExpressAdLoadListener() {
            @Override
            public void onAdLoaded(List<NativeExpressAd> ads) {
                print("NativeExpressAd loaded eCPM=" + ads.get(0).getECPM() + " video=" + ads.get(0).isVideoAd());
                expressAds.addAll(ads);
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                print("NativeExpressAd error " + code + " " + msg);
            }
        }));
        waitFor(() -> !expressAds.isEmpty());
        NativeExpressAd express = expressAds.get(0);
        express.setInteractionListener(new NativeExpressAd.AdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                print("NativeExpressAd onRenderSuccess " + width + "x" + height);
            }

            @Override
            public void onRenderFailed(View view, int code, String msg) {
                print("NativeExpressAd onRenderFailed " + code + " " + msg);
            }

            @Override
            public void onAdShow(View view) {
                print("NativeExpressAd onAdShow");
            }

            @Override
            public void onAdClick(View view) {
                print("NativeExpressAd onAdClick");
            }

            @Override
            public void onAdClose(View view) {
                print("NativeExpressAd onAdClose");
            }

            @Override
            public void onAdDetailClosed(int type) {
                print("NativeExpressAd onAdDetailClosed " + type);
            }
        });
        // The size is set before render, and the ad view is read right after render. Its first
        // child is taken to be the WebView the ad loads its page into.
        express.setAdSize(new AdSize(320, 140));
        express.render();
        ViewGroup expressView = (ViewGroup) express.getAdView();
        // The device's page engine (a host) finishes loading the page the ad gave it.
        WebView page = (WebView) expressView.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // Added after the page-finished call. Then 1.5 s of looper time lets show and render
        // callbacks run before the screenshot.
        column.addView(expressView);
        idle(1500);
        save(host, "native");
    }

    /**
     * The later generation's screens: a splash view added to the host's layout, a reward
     * and an interstitial shown by their wrappers, and a playable reward.
     */
    private void laterGenerationScreens(HostActivity host) throws Exception {
        // A fresh Listener for this step's splash, reward, interstitial and playable screens.
        Listener listener = new Listener();
        SplashAdRequest.Builder splashBuilder = new SplashAdRequest.Builder();
        splashBuilder.setWaitTime(3000);
        splashBuilder.setPosId(1001);
        final SplashAd[] splash = new SplashAd[1];
        SplashAdLoader splashLoader = new SplashAdLoader(splashBuilder.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                splash[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                print("SplashAd error " + code + " " + msg);
            }

            @Override
            public void onTimeOut() {
                print("SplashAd timeout");
            }
        });
        splashLoader.setWaitTime(3000);
        AdLoaderManager.getInstance().execute(splashLoader);
        waitFor(() -> splash[0] != null);
        splash[0].setListener(listener);
        // This splash is a view placed into the app's own layout rather than an Activity, so no
        // startNext follows.
        host.container.addView(splash[0].getSplashView());
        // A condition that never holds makes waitFor run its full 600 ms. That is at most about
        // 120 rounds of looper idling and 5 ms sleeps, giving the SDK's threads real time before
        // the screenshot.
        waitFor(() -> false, 600);
        save(host, "later-splash-view");
        // The countdown (splash_skip_time) closes it.
        idle(5000);
        // Emptying the container before destroy means later steps that reuse host start with no
        // views in it.
        host.container.removeAllViews();
        splash[0].destroy();

        RewardAd reward = loadLaterReward(2001);
        reward.setListener(listener);
        reward.show();
        Activity rewardScreen = startNext();
        // Same steps as in start: take the VideoView, send prepared, idle, save, then send
        // completion with a null player.
        VideoView video = (VideoView) ((FrameLayout) rewardScreen.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        save(rewardScreen, "later-reward");
        idle(3000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Robolectric's WebView renders no page: the web end card's render timeout gives way to
        // the native end card.
        idle(5500);
        save(rewardScreen, "later-reward-endcard");
        // Clicking close ends the reward screen before the interstitial loads.
        rewardScreen.findViewById(R.id.klevin_ad_iv_close).performClick();

        InterstitialAdRequest.Builder interstitialBuilder = new InterstitialAdRequest.Builder();
        interstitialBuilder.setPosId(3001);
        final InterstitialAd[] interstitial = new InterstitialAd[1];
        AdLoaderManager.getInstance().execute(new InterstitialAdLoader(interstitialBuilder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                print("InterstitialAd error " + code + " " + msg);
            }
        }));
        waitFor(() -> interstitial[0] != null);
        interstitial[0].setListener(listener);
        interstitial[0].show();
        Activity interstitialScreen = startNext();
        save(interstitialScreen, "later-interstitial");
        // Closed through its close view, unlike start's interstitial, which was clicked through to
        // a download.
        interstitialScreen.findViewById(R.id.klevin_iv_close).performClick();

        // Placement 2002 loads the same way as 2001, but its screen holds a WebView in
        // fl_interactive_container rather than a VideoView.
        RewardAd playable = loadLaterReward(2002);
        playable.setListener(listener);
        playable.show();
        Activity playableScreen = startNext();
        WebView page = (WebView) ((FrameLayout) playableScreen.findViewById(R.id.fl_interactive_container)).getChildAt(0);
        // Prints the URL the SDK last loaded into that WebView.
        print("playable page " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no script: the page's calls, as stubs/playable/index.html makes them.
        Object bridge = shadowOf(page).getJavascriptInterface("InteractiveCallbacks");
        // The shadow returns the interface as Object, so each method is found by name and
        // parameter types through reflection. A renamed or changed method throws
        // NoSuchMethodException here. The calls keep the page's order: pre-page state, loading
        // hidden, play start, then reward and result page.
        bridge.getClass().getMethod("onPageState", String.class).invoke(bridge, "prePage");
        bridge.getClass().getMethod("hideLoading").invoke(bridge);
        bridge.getClass().getMethod("onPlayStart").invoke(bridge);
        idle(100);
        save(playableScreen, "later-playable");
        bridge.getClass().getMethod("onRewardEvent").invoke(bridge);
        bridge.getClass().getMethod("onPageState", String.class).invoke(bridge, "resultPage");
        // 600 ms of looper time after the result-page state, so its UI work runs before close is
        // clicked.
        idle(600);
        playableScreen.findViewById(R.id.klevin_ad_iv_close).performClick();
        idle(100);
    }

    /**
     * Loads one reward placement through RewardAdLoader and returns the ad once onAdLoaded fills
     * the slot. On a load error the slot stays null and, after the 10 s wait, null is returned, so
     * the caller's setListener throws.
     */
    private RewardAd loadLaterReward(long posId) throws Exception {
        RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
        builder.setPosId(posId);
        final RewardAd[] loaded = new RewardAd[1];
        AdLoaderManager.getInstance().execute(new RewardAdLoader(builder.build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onVideoPrepared(RewardAd ad) {
            }

            @Override
            public void onAdLoaded(RewardAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                print("RewardAd error " + code + " " + msg);
            }
        }));
        waitFor(() -> loaded[0] != null);
        return loaded[0];
    }

    /** What the jobs without a screen left behind. */
    private void results(AdPlatform platform) {
        // Services are looked up by class in the SDK's router, and each is printed only as present
        // or absent.
        AdConfig config = ServiceRouter.getInstance().getService(AdConfig.class);
        print("services: config " + (config != null) + ", device info "
                + (ServiceRouter.getInstance().getService(DeviceInfoService.class) != null) + ", APK "
                + (ServiceRouter.getInstance().getService(DownloadManager.class) != null) + ", video cache "
                + (ServiceRouter.getInstance().getService(VideoCacheService.class) != null));
        // config.getLong is called without a null check, so this line needs the AdConfig service
        // to be registered.
        print("cloud config fetches: " + platform.hits("/api/ad_conf/read").size() + ", ad_expire_time "
                + config.getLong("ad_expire_time") + " s, splash enabled " + AdConfigStore.getInstance().isSplashEnabled());
        // Reports are split by type: SDKReportLogCgiReqComp instances count as full-link,
        // everything else as real-time. For example, 7 reports of which 2 are comp print 2
        // full-link and 5 real-time.
        int comp = 0;
        for (Object report : platform.logReports()) {
            if (report instanceof Logreport.SDKReportLogCgiReqComp) {
                comp++;
            }
        }
        print("log uploads: " + comp + " full-link (comp), " + (platform.logReports().size() - comp) + " real-time");
        print("web template fetches: " + platform.hits("/data/web_template.html").size()
                + ", video fetches: " + platform.hits("/data/4002-video.mp4").size());
    }

    /** The ad screens' callbacks, printed. */
    private static class Listener implements SplashAd.SplashAdListener, RewardAd.RewardAdListener,
            InterstitialAd.InterstitialAdListener {
        /**
         * One set of overrides serves all three interfaces. A method with the same signature in
         * several of them, such as onAdShow or onAdClosed, implements it for each at once.
         */
        @Override
        public void onAdShow() {
            print("onAdShow");
        }

        @Override
        public void onAdClick() {
            print("onAdClick");
        }

        @Override
        public void onAdClosed() {
            print("onAdClosed");
        }

        @Override
        public void onAdError(int code, String message) {
            print("onAdError " + code + " " + message);
        }

        @Override
        public void onAdDetailClosed(int interactionType) {
            print("onAdDetailClosed " + interactionType);
        }

        @Override
        public void onAdSkip() {
            print("onAdSkip");
        }

        @Override
        public void onReward() {
            print("onReward");
        }

        @Override
        public void onVideoComplete() {
            print("onVideoComplete");
        }
    }

    /** KleinManager's init, then load and show of a splash, a reward and an interstitial. */
    private void oldestGeneration() throws Exception {
        // Holds the last code from onSuccess or onFail. Each load resets it to 0 and waits until
        // it changes, so a load whose callback reports code 0 makes the wait run its full 10 s.
        final int[] last = {0};
        KleinResponseCallback callback = new KleinResponseCallback() {
            @Override
            public void onSuccess(int code) {
                print("KleinManager onSuccess " + code);
                last[0] = code;
            }

            @Override
            public void onFail(int code) {
                print("KleinManager onFail " + code);
                last[0] = code;
            }

            @Override
            public void onEvent(int code) {
                print("KleinManager onEvent " + code);
            }
        };
        KleinManager manager = KleinManager.getInstance();
        // The app config is a JSON string, and init is not waited on before prepareAD.
        manager.initKleinAdSDK(app, "{\"app_id\":\"10001\"}", callback);

        last[0] = 0;
        manager.prepareAD(app, "{\"placements\":[{\"pos_id\":\"1001\"}]}", 5000, false, callback);
        waitFor(() -> last[0] != 0);
        // After each load, showAD is called with the app context and an int that differs per ad
        // kind. It queues the activity start that startNext then launches.
        manager.showAD(app, 1, callback);
        Activity splash = startNext();
        save(splash, "klein-splash");
        idle(3000);

        last[0] = 0;
        manager.loadEncourageAD(app, "{\"placements\":[{\"pos_id\":\"2001\"}],\"ad_reward_duration\":2}", callback);
        waitFor(() -> last[0] != 0);
        manager.showAD(app, 2, callback);
        Activity reward = startNext();
        VideoView video = (VideoView) ((FrameLayout) reward.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        save(reward, "klein-reward");
        idle(2000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // finish closes the reward screen directly instead of clicking its close view.
        reward.finish();

        last[0] = 0;
        manager.loadInterstitialAD(app, "{\"placements\":[{\"pos_id\":\"3001\"}]}", callback);
        waitFor(() -> last[0] != 0);
        manager.showAD(app, 3, callback);
        Activity interstitial = startNext();
        save(interstitial, "klein-interstitial");
        interstitial.finish();
        // Shuts down the old entry point after its three ads, so no later step uses it.
        manager.deinKleinAdSDK();
    }

    /** The device's package installer, as far as the SDK asks for it: an activity that opens APKs. */
    private void installer() throws Exception {
        // An activity component under the installer package name. addActivityIfNotPresent makes
        // the package manager list it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With this filter, an ACTION_VIEW intent for a content URI with the APK MIME type
        // resolves to this activity; without it, such an intent resolves to nothing.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /**
     * One ad's APK downloaded through the later init's APK service (ApkDownloadManager), on
     * Wi-Fi, to the installer.
     */
    private void apkDownload(AdPlatform platform) throws Exception {
        // The device: on Wi-Fi, with room on its data volume.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // From here, ConnectivityManager's active network is a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Registers Robolectric stats for the data directory: 1,000,000 blocks in total, with
        // 500,000 free and 500,000 available. A free-space check therefore sees half the volume
        // open.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        // The DownloadManager is taken from the SDK's router and may appear only some time after
        // init, so it is waited for.
        waitFor(() -> ServiceRouter.getInstance().getService(DownloadManager.class) != null);
        DownloadManager apk = ServiceRouter.getInstance().getService(DownloadManager.class);
        final DownloadStatus[] state = {null};
        // Called on each status change. Only states other than PROGRESS are printed, but every
        // state, progress included, is stored for the wait.
        apk.addListener(task -> {
            if (task.state != DownloadStatus.PROGRESS) {
                print("APK download " + task.url + ": " + task.state);
            }
            state[0] = task.state;
        });
        // The file goes to the SDK's APK folder under a fixed name. The unique id names this
        // download.
        apk.download(new ApkDownloadInfo.Builder(platform.baseUrl() + "/data/app.apk")
                .setFileName("advertised.apk")
                .setFolderPath(SdkEnvironment.getInstance().getApkDir().getAbsolutePath())
                .setUniqueId("example-apk")
                .setAppPackageName("com.example.advertised")
                .setAppName("Advertised")
                .setNeedCompliance(false)
                .build());
        // Only INSTALL ends the wait early. Any other final state leaves the loop to run its full
        // 10 s.
        waitFor(() -> state[0] == DownloadStatus.INSTALL);
        idle(100);
        // Takes the next queued start intent, or null if none was started. The print handles null.
        Intent install = shadowOf(app).getNextStartedActivity();
        print("installer asked for " + (install == null ? null : install.getData()));
    }

    /** Starts the Activity the SDK asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity startNext() throws ClassNotFoundException {
        // Takes the oldest queued start intent off the queue. Call it only after the SDK has
        // started an activity, because with none queued the intent is null and the next line
        // throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Needs an explicit intent. The component's class name is loaded by reflection and cast
        // unchecked, which is what the warning suppression covers.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building with the SDK's own intent lets the activity read its extras as if the system
        // had launched it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(Activity activity, String name) throws Exception {
        // 100 ms of looper time first, so pending layout and drawing run before capture.
        idle(100);
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects zero sizes. A view
        // not yet laid out therefore gives a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("saved " + file);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, so SDK timers and
     * delayed posts fire with no real waiting. SDK worker threads get no extra real time from it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the SDK's worker threads run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    /**
     * The condition is checked before each round, so one already true returns at once. On timeout
     * the method returns without throwing. Each round runs due main-looper tasks and then sleeps 5
     * ms of real time for the SDK's threads; 10000 ms allows at most about 2000 rounds.
     */
    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Prefixes every line so the run's output can be told apart from SDK and Robolectric logging.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
