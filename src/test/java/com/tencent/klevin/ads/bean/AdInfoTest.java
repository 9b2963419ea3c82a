/*
 * Checks that a failed tracking ping is sent again. The test fetches an ad over HTTP from a local
 * AdPlatform server, parses it into an AdInfo, then stops the server so the click ping fails.
 * setUp installs the server's config before KlevinManager.init and waits until the SDK reports an
 * ssp_report_interval of 20, because the test's timings assume that value. Once the failed ping
 * has drained from the OkHttp dispatcher, the server is restarted on the same port. The clock is
 * then advanced to show that the resend lands only after the 20 seconds have passed.
 */
package com.tencent.klevin.ads.bean;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.connectToWifi;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * An ad's tracking ping that fails is sent again, the whole event after the config's
 * "ssp_report_interval" seconds, with its macros filled again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInfoTest {
    private AdPlatform platform;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; the test reads it back later so it can restart
        // on the same one.
        platform = AdPlatform.start(0).install();
        // Both config services fill one store; both get the later config (see AdLoaderManagerTest).
        String conf = new String(Files.readAllBytes(Paths.get("stubs/data/AdConfig.json")), StandardCharsets.UTF_8);
        platform.setConfig("2.11.0.4", conf);
        platform.setConfig("2.0.0.21", conf);
        Application app = RuntimeEnvironment.getApplication();
        connectToWifi(app);
        KlevinManager.init(app, new KlevinConfig.Builder().appId("30008").build(), null);
        // The wait covers both the SDK init and the config reaching the AdConfig service; checking
        // the interval value ties the wait to this config rather than to a default.
        await(() -> SdkEnvironment.getInstance().isInitialized()
                && ServiceRouter.getInstance().getService(AdConfig.class).getInt("ssp_report_interval") == 20);
    }

    @After
    public void tearDown() {
        // platform may hold the restarted instance by now, so this stops whichever server is
        // current.
        platform.stop();
    }

    /** The stand-in's ad for a position, made into an AdInfo as the loaders make it. */
    private AdInfo fetchAd(long posId) throws Exception {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = posId;
        position.adCount = 1;
        Sspservice.SspRequestComp request = new Sspservice.SspRequestComp();
        request.requestId = "tracking-test";
        request.position = new Sspservice.Position[]{position};
        // The request is posted as a raw protobuf body with HttpURLConnection, not through the
        // SDK's own client, so the ad reaches AdInfo without any loader involved.
        HttpURLConnection connection = (HttpURLConnection) new URL(platform.baseUrl() + "/v2/ssp/get_ads_comp").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(MessageNano.toByteArray(request));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        Sspservice.SspResponseComp response = Sspservice.SspResponseComp.parseFrom(body.toByteArray());
        // Only the first ad of the first position is used, which matches adCount 1; the assert
        // makes a parse failure fail here rather than in the tracking step.
        AdInfo adInfo = new AdInfo(response.requestId, posId, response.posAd[0].ad[0]);
        assertTrue(adInfo.parse());
        return adInfo;
    }

    @Test
    public void aFailedPingIsSentAgainAfterTheReportInterval() throws Exception {
        AdInfo adInfo = fetchAd(1001);
        // The port is read before stopping so the restarted server answers at the same URLs the ad
        // already holds.
        int port = URI.create(platform.baseUrl()).getPort();
        platform.stop();

        Map<String, Object> params = new HashMap<>();
        // This macro value is what the resent query must carry as e=ad_click.
        params.put(AdInfo.SspTracking.MACRO_CLICK_EVENT_TYPE, "ad_click");
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, params);
        // The ping (and its transport retries) has failed once no call is left.
        Dispatcher dispatcher = HttpClient.client.dispatcher();
        await(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);

        // Restarted on the old port; the empty check below expects this instance to have recorded
        // no hits yet.
        platform = AdPlatform.start(port).install();
        // 19 s of idle time is one second short of the 20 s interval, so no resend may have
        // happened yet; the next 1000 ms crosses it.
        idle(19000);
        assertEquals(0, platform.hits("/track/").size());
        idle(1000);
        await(() -> platform.hits("/track/").size() == 1);
        assertEquals("e=ad_click", platform.hits("/track/1001/0/click").get(0).query);
    }
}
