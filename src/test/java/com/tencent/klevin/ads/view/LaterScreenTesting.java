/*
 * Base for the screen tests. Before each test it starts a local AdPlatform server on a free port,
 * gives it the cloud config for both versions, sets the device on Wi-Fi and inits the SDK. It then
 * waits until that config can be read through ServiceRouter. The loader helpers run the real
 * loaders through AdLoaderManager and poll until an ad arrives or the listener logs an error;
 * startNext then builds the activity the wrapper asked for and keeps its controller in screen.
 * Subclasses change the config by overriding cloudConfig and read tracking through queries.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.Testing;
import com.tencent.klevin.ad.loader.AdLoaderManager;
import com.tencent.klevin.ad.loader.InterstitialAdLoader;
import com.tencent.klevin.ad.loader.RewardAdLoader;
import com.tencent.klevin.ad.loader.SplashAdLoader;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.adplatform.AdPlatform;

/**
 * What the tests of the later generation's screens share: the stand-in, the SDK started as an app
 * starts it (both inits, the cloud config in), an ad loaded through AdLoaderManager, the screen the
 * wrapper asks for and the callbacks the app's listener got. One test a class: the SDK starts once
 * a process and keeps the context of its first test, which screens are started from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LaterScreenTesting {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the load listeners here and the app listeners the tests set, so load errors and ad
     * callbacks land in one log.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    AdPlatform platform;
    /** The last screen started, to take it through its lifecycle. */
    ActivityController<? extends Activity> screen;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        // cloudConfig is called before init, so a subclass override reaches the SDK from its first
        // config fetch.
        String conf = cloudConfig();
        platform.setConfig("2.11.0.4", conf);
        platform.setConfig("2.0.0.21", conf);
        Testing.connectToWifi(app);
        KlevinManager.init(app, new KlevinConfig.Builder().appId("30008").build(), null);
        // The later init has run and the stand-in's cloud config is in (its expiry is 1800 s).
        await(() -> SdkEnvironment.getInstance().isInitialized() && config() != null
                && config().getLong("ad_expire_time") == 1800);
    }

    @After
    public void stop() {
        platform.stop();
    }

    /** The cloud config the stand-in serves both generations. */
    String cloudConfig() throws Exception {
        // Read from a path relative to the working directory on each call, so the tests must run
        // from the project root.
        return new String(Files.readAllBytes(Paths.get("stubs/data/AdConfig.json")), StandardCharsets.UTF_8);
    }

    static AdConfig config() {
        return ServiceRouter.getInstance().getService(AdConfig.class);
    }

    SplashAd loadSplash(long posId, int width, int height) {
        SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
        // The wait time is set again on the loader itself below, both at 5000 ms.
        builder.setWaitTime(5000);
        builder.setPosId(posId);
        builder.setRequestSize(width, height);
        // A one-slot array lets the listener, an inner class, hand the ad back to this method.
        final SplashAd[] loaded = new SplashAd[1];
        SplashAdLoader loader = new SplashAdLoader(builder.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                events.add("load error " + code);
            }

            @Override
            public void onTimeOut() {
                events.add("load timeout");
            }
        });
        loader.setWaitTime(5000);
        AdLoaderManager.getInstance().execute(loader);
        // Polls until an ad or any event arrives; an error or timeout leaves loaded[0] null, and
        // the assert below fails with the log as its message.
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);
        return loaded[0];
    }

    RewardAd loadReward(long posId) {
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
                events.add("load error " + code);
            }
        }));
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);
        return loaded[0];
    }

    InterstitialAd loadInterstitial(long posId) {
        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
        builder.setPosId(posId);
        final InterstitialAd[] loaded = new InterstitialAd[1];
        AdLoaderManager.getInstance().execute(new InterstitialAdLoader(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                events.add("load error " + code);
            }
        }));
        await(() -> loaded[0] != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded[0]);
        return loaded[0];
    }

    /** Starts the Activity the SDK asked for, as the system would. */
    <T extends Activity> T startNext(Class<T> expected) {
        // Removes the next started intent from the queue, so each call takes one screen request;
        // null means the SDK started nothing, and the message shows the log.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started " + events, intent);
        // A mismatch fails with the actual class name as its message.
        assertFalse(intent.getComponent().getClassName(), !expected.getName().equals(intent.getComponent().getClassName()));
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // controller is kept so a test can later pause, stop and destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        screen = controller;
        return controller.get();
    }

    /** The splash's view added full size to an app's layout. */
    View showInHost(SplashAd ad) {
        // The host is a plain Activity brought up with setup, whose content is a FrameLayout
        // holding the splash view at match parent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        View view = ad.getSplashView();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The queries of the hits on a path. */
    List<String> queries(String path) {
        // A copy of the query strings in the order platform.hits returns them; it does not follow
        // later hits, so callers poll by calling again.
        List<String> found = new CopyOnWriteArrayList<>();
        for (AdPlatform.Hit hit : platform.hits(path)) {
            found.add(hit.query);
        }
        return found;
    }
}
