/*
 * Starts the SDK through KlevinManager.init against the AdPlatform server and checks what the init
 * leaves in place. This covers the environment, resolvable services, the HTTP write timeout, the
 * cloud config reaching the log level and AdConfig, the lifecycle and network monitors, and the
 * personalisation switch carried into an ad request. A second test checks refusals off the main
 * thread, with a null config and with a config that has no app id. Each refusal is reported
 * through the listener and none fetches config. The listener records results as strings, so order
 * and codes are compared in one assertion.
 */
package com.tencent.klevin.core;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.connectToWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.loader.AdLoaderManager;
import com.tencent.klevin.ad.loader.SplashAdLoader;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.lifecycle.AppLifecycleObserver;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.network.NetworkStateManager;
import com.tencent.klevin.network.NetworkType;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.service.DeviceInfoService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * The later init pipeline, started from KlevinManager.init as the app starts the SDK, against
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KlevinManager2Test {
    private AdPlatform platform;
    private Application app;
    /**
     * Filled by the listener in call order; the tests compare its toString.
     */
    private final List<String> results = new ArrayList<>();
    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onError(int code, String msg) {
            results.add("error " + code);
        }

        // Left empty: no test checks identifier results.
        @Override
        public void onIdentifier(boolean support, String oaid) {
        }
    };

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Reads the private sFileLogLevel by reflection; the first test polls it until the cloud
     * config's file_log_level of 3 has been applied.
     */
    private static int fileLogLevel() throws Exception {
        Field level = ARMLog.class.getDeclaredField("sFileLogLevel");
        level.setAccessible(true);
        return level.getInt(null);
    }

    /**
     * Counts server hits whose text contains the config read path and query; the refusal test
     * expects zero.
     */
    private int configFetches() {
        int n = 0;
        for (AdPlatform.Hit hit : platform.hits()) {
            if (hit.toString().contains("/api/ad_conf/read?os=android&sdk_ver=2.11.0.4")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void initLeavesSdkEnvironmentInitialisedAndServicesResolvable() throws Exception {
        // The host's network: Wi-Fi with internet.
        connectToWifi(app);
        KlevinConfig config = new KlevinConfig.Builder().appId("30008").build();
        KlevinManager.init(app, config, listener);

        // Success is checked at once with no await, so init reports it before returning.
        assertEquals("[success]", results.toString());
        SdkEnvironment env = SdkEnvironment.getInstance();
        assertTrue(env.isInitialized());
        assertSame(config, env.getConfig());
        assertSame(app, env.getContext());
        assertNotNull(ServiceRouter.getInstance().getService(AdConfig.class));
        assertNotNull(ServiceRouter.getInstance().getService(DeviceInfoService.class));
        assertEquals(30_000, HttpClient.client.writeTimeoutMillis());
        // The cloud config fetched from the stand-in reaches the init's update receiver.
        await(() -> {
            try {
                return fileLogLevel() == 3;
            } catch (Exception e) {
                // Reflection failures are rethrown as AssertionError, so they fail the test
                // instead of reading as not yet true.
                throw new AssertionError(e);
            }
        });
        assertEquals(1800, ServiceRouter.getInstance().getService(AdConfig.class)
                .getLong("ad_expire_time"));
        // Foreground tracking and the network state monitor run from the init.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppLifecycleObserver.getInstance().isForeground());
        assertTrue(NetworkStateManager.getInstance().isConnected());
        assertEquals(NetworkType.WIFI, NetworkStateManager.getInstance().getNetworkType());

        // The personalisation switch reaches the next ad request's App.
        assertTrue(KlevinManager2.getInstance().setPersonalizeEnabled(false));
        SplashAdRequest.Builder request = new SplashAdRequest.Builder();
        request.setPosId(1001);
        AdLoaderManager.getInstance().execute(new SplashAdLoader(request.build(), null));
        await(() -> !platform.hits("/v2/ssp/get_ads_comp").isEmpty());
        // The captured body is parsed back as the SspRequestComp protobuf that the loader sent.
        assertEquals(2, Sspservice.SspRequestComp.parseFrom(platform.hits("/v2/ssp/get_ads_comp").get(0).body)
                .app.personalRecommendSwitch);
    }

    @Test
    public void initRefusesOffMainThreadAndInvalidConfig() throws Exception {
        Thread worker = new Thread(() -> KlevinManager2.getInstance().init(app,
                new KlevinConfig.Builder().appId("30008").build(), listener));
        worker.start();
        // The worker is joined before the next call, so its off-main-thread error is recorded
        // first.
        worker.join();
        KlevinManager2.getInstance().init(app, null, listener);
        // No app id given and none in the manifest meta-data.
        KlevinManager2.getInstance().init(app, new KlevinConfig.Builder().build(), listener);
        assertEquals("[error " + AdErrorCode.SDK_INIT_ERROR.code + ", error " + AdErrorCode.SDK_INIT_ERROR.code
                + ", error " + AdErrorCode.SDK_INIT_CONFIG_ERROR.code + "]", results.toString());
        // No fetches: none of the refused inits reached the config step.
        assertEquals(0, configFetches());
    }
}
