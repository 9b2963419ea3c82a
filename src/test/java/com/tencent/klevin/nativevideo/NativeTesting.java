package com.tencent.klevin.nativevideo;

import static com.tencent.klevin.Testing.connectToWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ClickThrottle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.adplatform.AdPlatform;

/**
 * What the native and express tests share: the later init on Wi-Fi, the ads of a position as the
 * loaders turn the stand-in's answer into AdInfos, and a bounded wait that runs the main looper.
 */
public final class NativeTesting {
    private NativeTesting() {
    }

    public static void initSdk(Application app, AdPlatform platform) throws Exception {
        connectToWifi(app);
        KlevinConfig config = new KlevinConfig.Builder().appId("30008").build();
        // Started as an app starts it, on the main thread; the first start of the process reads the
        // config on a worker thread, then sets up the download engine and fetches the cloud config
        // on the main looper.
        boolean started = KlevinManager2.getInstance().isInitialized();
        List<String> init = new ArrayList<>();
        KlevinManager.init(app, config, new InitializationListener() {
            @Override
            public void onSuccess() {
                init.add("success");
            }

            @Override
            public void onError(int code, String message) {
                init.add("error " + code);
            }

            @Override
            public void onIdentifier(boolean support, String identifier) {
            }
        });
        assertEquals("[success]", init.toString());
        if (!started) {
            waitFor("cloud config request", () -> hit(platform, "/api/ad_conf/read", "sdk_ver=2.0.0.21"));
        }
        // A later test of the class gets a new Application, which a second init doesn't take (the
        // SDK is set up once per process): the SDK's context is the one of the running test.
        SdkEnvironment.getInstance().setContextAndConfig(app, config);
        // Each test starts its clock anew; a click time kept from an earlier test would throttle.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /**
     * The window manager tells the activity's window it is shown (Robolectric's window session
     * leaves it "app not visible", so every view's window visibility would stay GONE).
     */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position's ads from the comp protocol, each parsed into an AdInfo as BaseAdLoader does. */
    public static List<AdInfo> loadAds(AdPlatform platform, long posId, int count) throws Exception {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = posId;
        position.adCount = count;
        Sspservice.SspRequestComp request = new Sspservice.SspRequestComp();
        request.requestId = "req-" + posId;
        request.position = new Sspservice.Position[]{position};
        HttpURLConnection connection = (HttpURLConnection) new URL(platform.baseUrl() + "/v2/ssp/get_ads_comp").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(MessageNano.toByteArray(request));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        Sspservice.SspResponseComp response = Sspservice.SspResponseComp.parseFrom(body.toByteArray());
        List<AdInfo> ads = new ArrayList<>();
        for (Sspservice.Ad ad : response.posAd[0].ad) {
            AdInfo adInfo = new AdInfo(response.requestId, response.posAd[0].posId, ad);
            if (!adInfo.parse()) {
                fail("ad not parsed");
            }
            ads.add(adInfo);
        }
        return ads;
    }

    /** Runs the main looper (its clock 4 ms per ms) until the condition holds, 10 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Whether the stand-in got a request whose path and query contain both parts. */
    public static boolean hit(AdPlatform platform, String path, String query) {
        for (AdPlatform.Hit hit : platform.hits(path)) {
            if (hit.query.contains(query)) {
                return true;
            }
        }
        return false;
    }
}
