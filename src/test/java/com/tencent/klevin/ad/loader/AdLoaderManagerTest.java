/*
 * Tests the SDK's ad loader manager against an AdPlatform HTTP server that records every hit. They
 * check the ad wrappers each load delivers, the material files cached, the protobuf comp requests
 * sent, error codes, wait-time timeouts, the win and loss notice URLs, and validity and expiry.
 * setUp serves the config and connects Robolectric to Wi-Fi before init, then blocks until the
 * served expiry reads 1800, so each test starts from that configured SDK. Listener callbacks write
 * into two shared lists that tests poll with await. tearDown stops whichever platform is current,
 * so a test that stops or redirects it installs one again before it ends.
 */
package com.tencent.klevin.ad.loader;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.connectToWifi;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.InterstitialAdWrapper;
import com.tencent.klevin.ad.wrapper.RewardAdWrapper;
import com.tencent.klevin.ad.wrapper.SplashAdWrapper;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * The app starts the SDK, then loads through
 * {@code AdLoaderManager.getInstance().execute(new XxxAdLoader(request, listener))}; the comp
 * request goes to the stand-in, the answer becomes AdInfos, the material is cached and the
 * listener gets the wrapper (bidding, validity).
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderManagerTest {
    /**
     * Replaced by a new instance in the error test after it stops the first one.
     */
    private AdPlatform platform;
    private Application app;
    /**
     * Copy-on-write because listener callbacks may run on SDK threads while the test thread reads;
     * toString gives the bracketed form that the assertions compare.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Read by index. In the first test, 0 is the splash, 1 and 2 are the same reward wrapper
     * (prepared, then loaded) and 3 is the interstitial.
     */
    private final List<Object> ads = new CopyOnWriteArrayList<>();

    /**
     * The path is relative to the test run's working directory; the expiry test edits this text
     * before serving it.
     */
    private static String laterConfig() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/AdConfig.json")), StandardCharsets.UTF_8);
    }

    /**
     * Both generations' config services fill one config store, each fetching its SDK version's
     * config; the one applied last wins. Both get the same config here, so the store does not
     * depend on which answer comes first.
     */
    private void serveConfig(String conf) {
        platform.setConfig("2.11.0.4", conf);
        platform.setConfig("2.0.0.21", conf);
    }

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        serveConfig(laterConfig());
        app = RuntimeEnvironment.getApplication();
        connectToWifi(app);
        // The app id 30008 is the one the comp-request assertions expect in request.app.appId.
        KlevinManager.init(app, new KlevinConfig.Builder().appId("30008").build(), null);
        // The later init has run and the stand-in's cloud config is in (its expiry is 1800 s).
        await(() -> SdkEnvironment.getInstance().isInitialized()
                && config().getLong("ad_expire_time") == 1800);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Looked up on each call rather than kept, so await lambdas always read the service the router
     * currently holds.
     */
    private static AdConfig config() {
        return ServiceRouter.getInstance().getService(AdConfig.class);
    }

    /**
     * The unchecked cast is checked only where the result is used, so callers pick T with an
     * explicit witness such as AdLoaderManagerTest.<RewardAdRequest>request(...); a wrong T fails
     * there with a ClassCastException.
     */
    private static <T extends AdRequest> T request(AdRequest.Builder builder, long posId) {
        builder.setPosId(posId);
        @SuppressWarnings("unchecked")
        T request = (T) builder.build();
        return request;
    }

    /** A splash request as an app makes it, with the shortest wait time (3 s). */
    private static SplashAdRequest splashRequest(long posId) {
        SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
        builder.setWaitTime(3000);
        builder.setPosId(posId);
        return builder.build();
    }

    private SplashAd.SplashAdLoadListener splashListener() {
        return new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                events.add("timeout");
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                events.add("splash loaded");
                ads.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        };
    }

    private InterstitialAd.InterstitialAdLoadListener interstitialListener() {
        return new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                events.add("interstitial loaded");
                ads.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                events.add("error " + code);
            }
        };
    }

    /**
     * Notes the list size, waits for it to grow and returns the element at the old size, so it
     * assumes this splash is the only ad added meanwhile. A load that errors adds nothing, and the
     * await does not succeed.
     */
    private SplashAd loadSplash(long posId) throws InterruptedException {
        int before = ads.size();
        AdLoaderManager.getInstance().execute(new SplashAdLoader(
                splashRequest(posId), splashListener()));
        await(() -> ads.size() > before);
        return (SplashAd) ads.get(before);
    }

    private static byte[] stub(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/data", name));
    }

    /**
     * Cached material is named posId-file in the SDK's ad directory; comparing its bytes with the
     * served file shows it was stored unchanged.
     */
    private static byte[] cached(String name) throws Exception {
        return Files.readAllBytes(new File(SdkEnvironment.getInstance().getAdDir(), name).toPath());
    }

    /**
     * Each recorded body on the comp endpoint is parsed as an SspRequestComp, in the order the
     * hits were recorded.
     */
    private List<Sspservice.SspRequestComp> adRequests() throws Exception {
        List<Sspservice.SspRequestComp> requests = new ArrayList<>();
        for (AdPlatform.Hit hit : platform.hits("/v2/ssp/get_ads_comp")) {
            requests.add(Sspservice.SspRequestComp.parseFrom(hit.body));
        }
        return requests;
    }

    @Test
    public void loadsEachKindWithItsMaterialCached() throws Exception {
        SplashAd splash = loadSplash(1001);
        assertTrue(splash instanceof SplashAdWrapper);
        assertArrayEquals(stub("image.png"), cached("1001-image.png"));

        AdLoaderManager.getInstance().execute(new RewardAdLoader(
                AdLoaderManagerTest.<RewardAdRequest>request(new RewardAdRequest.Builder(), 2001),
                new RewardAd.RewardAdLoadListener() {
                    @Override
                    public void onVideoPrepared(RewardAd ad) {
                        events.add("reward prepared");
                        ads.add(ad);
                    }

                    @Override
                    public void onAdLoaded(RewardAd ad) {
                        events.add("reward loaded");
                        ads.add(ad);
                    }

                    @Override
                    public void onAdLoadError(int code, String msg) {
                        events.add("error " + code);
                    }
                }));
        await(() -> events.contains("reward loaded"));
        // Index 1 comes from onVideoPrepared, which the final event order shows fires before
        // onAdLoaded.
        assertTrue(ads.get(1) instanceof RewardAdWrapper);
        // The video is prepared once, on the wrapper that is then loaded.
        assertSame(ads.get(1), ads.get(2));
        assertArrayEquals(stub("video.mp4"), cached("2001-video.mp4"));

        AdLoaderManager.getInstance().execute(new InterstitialAdLoader(
                AdLoaderManagerTest.<InterstitialAdRequest>request(new InterstitialAdRequest.Builder(), 3001),
                interstitialListener()));
        await(() -> events.contains("interstitial loaded"));
        InterstitialAd interstitial = (InterstitialAd) ads.get(3);
        assertTrue(interstitial instanceof InterstitialAdWrapper);
        assertArrayEquals(stub("image.png"), cached("3001-image.png"));
        assertEquals("[splash loaded, reward prepared, reward loaded, interstitial loaded]", events.toString());

        // Each wrapper bids with its ad's price and is valid until shown or expired.
        assertEquals(120, splash.getECPM());
        assertEquals(300, ((RewardAd) ads.get(1)).getECPM());
        assertEquals(200, interstitial.getECPM());
        assertTrue(splash.isValid() && ((RewardAd) ads.get(1)).isValid() && interstitial.isValid());
        assertFalse(splash.getRequestId().isEmpty());

        // The comp requests: the app, one position each; the first answer's ticket is sent back
        // (sdkTicket) by the requests after it.
        List<Sspservice.SspRequestComp> requests = adRequests();
        // Exactly three, one per load; the config fetches go to another path and are not counted.
        assertEquals(3, requests.size());
        long[] posIds = {1001, 2001, 3001};
        for (int i = 0; i < 3; i++) {
            Sspservice.SspRequestComp request = requests.get(i);
            assertEquals(30008L, request.app.appId);
            assertEquals("2.11.0.3", request.app.sdkVer);
            assertEquals(posIds[i], request.position[0].posId);
            // Any request sent without a ticket must carry the device model; the first request may
            // be one.
            if (request.sdkTicket.isEmpty()) {
                // Without a ticket the full device block goes.
                assertFalse(request.device.deviceModel.isEmpty());
            }
        }
        assertFalse(requests.get(1).sdkTicket.isEmpty());
        assertFalse(requests.get(2).sdkTicket.isEmpty());
    }

    @Test
    public void errorsReachTheListenerAsTheServerOrNetworkGivesThem() throws Exception {
        // The stand-in knows no position 9999 and answers the whole request with code 1111.
        AdLoaderManager.getInstance().execute(new SplashAdLoader(
                splashRequest(9999), splashListener()));
        await(() -> !events.isEmpty());
        // Both the code and the message text come from the server's answer and reach the listener
        // as they are.
        assertEquals("[error " + AdPlatform.UNKNOWN_POSITION + " no known position]", events.toString());

        // A material the host doesn't have is fetched again once, then the load fails, every time.
        for (int i = 0; i < 5; i++) {
            events.clear();
            AdLoaderManager.getInstance().execute(new InterstitialAdLoader(
                    AdLoaderManagerTest.<InterstitialAdRequest>request(new InterstitialAdRequest.Builder(), 3002),
                    interstitialListener()));
            await(() -> !events.isEmpty());
            assertEquals("[error " + AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code + "]", events.toString());
        }

        // A native load whose ad has no native template (1001 is a splash image): no ad.
        events.clear();
        AdLoaderManager.getInstance().execute(new NativeAdLoader(
                AdLoaderManagerTest.<NativeAdRequest>request(new NativeAdRequest.Builder(), 1001),
                new NativeAd.NativeAdLoadListener() {
                    @Override
                    public void onAdLoaded(List<NativeAd> loaded) {
                        events.add("native loaded");
                    }

                    @Override
                    public void onAdLoadError(int code, String msg) {
                        events.add("error " + code);
                    }
                }));
        await(() -> !events.isEmpty());
        assertEquals("[error " + AdErrorCode.AD_REQUEST_NOADRESPONSE.code + "]", events.toString());

        // No server to connect to: a connection error.
        events.clear();
        // Stopping the server makes the next request fail to connect rather than get an error
        // answer.
        platform.stop();
        AdLoaderManager.getInstance().execute(new SplashAdLoader(
                splashRequest(1001), splashListener()));
        await(() -> !events.isEmpty());
        assertEquals("[error " + AdErrorCode.AD_REQUEST_CONNECT_EXCEPTION.code + " "
                + AdErrorCode.AD_REQUEST_CONNECT_EXCEPTION.message + "]", events.toString());
        // A fresh platform, so tearDown has a live one to stop; the config is not served to it
        // again.
        platform = AdPlatform.start(0).install();
    }

    @Test
    public void waitTimeEndsALoadWithOnlyItsTimeout() throws Exception {
        // A server that takes the request and never answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The backlog of 50 lets the OS accept the connection although nothing ever calls
            // accept or reads, so the request hangs with no answer.
            System.setProperty("klevin.server", "http://127.0.0.1:" + silent.getLocalPort());
            SplashAdRequest request = splashRequest(1001);
            SplashAdLoader loader = new SplashAdLoader(request, splashListener());
            // The loader gets the request's 3000 ms wait time; the timeout comes from this value.
            loader.setWaitTime(request.getWaitTime());
            AdLoaderManager.getInstance().execute(loader);
            // Given the same 3000 ms so that the loader's wait timer can fire.
            idle(request.getWaitTime());
            await(() -> !events.isEmpty());
            // The cancelled call's failure is not a second outcome.
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("[timeout]", events.toString());
        } finally {
            // Installed again so later SDK calls reach the platform instead of the silent socket.
            platform.install();
        }
    }

    @Test
    public void winAndLossNoticesReachTheServerWithTheirMacrosFilled() throws Exception {
        SplashAd won = loadSplash(1001);
        // Price 110 on the win; the loss below sends winner price 150, reason 2 and network adn7,
        // which appear as code, price and adn in its query.
        won.sendWinNotificationWithPrice(110);
        SplashAd lost = loadSplash(1002);
        lost.sendLossNotificationWithWinnerPrice(150, 2, "adn7");
        // Each notice reaches the stand-in with the macros that it has a value for filled; a win
        // names no winning network, so its _ADN_ID_ stays.
        await(() -> platform.hits("/win/").size() == 2);
        assertEquals("code=1&price=110&adn=_ADN_ID_", platform.hits("/win/1001").get(0).query);
        assertEquals("code=2&price=150&adn=adn7", platform.hits("/win/1002").get(0).query);
    }

    @Test
    public void anAdIsValidUntilShownOrExpired() throws Exception {
        SplashAd shown = loadSplash(1001);
        assertTrue(shown.isValid());
        // Fetching the splash view counts as showing it, so the next check sees the ad invalid.
        assertNotNull(shown.getSplashView());
        assertFalse(shown.isValid());

        // The cloud config makes every ad expire at once: a loaded ad is not valid and sends no
        // notice.
        String conf = laterConfig();
        // The replace matches the exact text, space after the colon included; if the JSON were
        // formatted otherwise nothing would change and the await below would not succeed.
        serveConfig(conf.replace("\"ad_expire_time\": 1800", "\"ad_expire_time\": 0"));
        // Triggers a config update; the await then waits until the served expiry of 0 is applied.
        config().updateConfig(SdkEnvironment.getInstance().getConfig());
        try {
            await(() -> config().getLong("ad_expire_time") == 0);
            SplashAd expired = loadSplash(1001);
            assertFalse(expired.isValid());
            expired.sendWinNotificationWithPrice(110);
            // Same 300 ms drain as in the timeout test, so a win notice sent late would have been
            // recorded before the count is checked.
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, platform.hits("/win/").size());
        } finally {
            // The config service is a router singleton that outlives the test, so expiry 1800 is
            // served and applied again for the tests after this one.
            serveConfig(conf);
            config().updateConfig(SdkEnvironment.getInstance().getConfig());
            await(() -> config().getLong("ad_expire_time") == 1800);
        }
    }
}
