/*
 * Holds what the screen tests share: one AdPlatform server per class, the SDK started before each
 * test through KlevinManager.init with a listener that records "init", and helpers that read back
 * what the SDK sent or started. start waits for the first cloud config fetch only when the SDK was
 * not yet running; after that, init answers at once. Tests then use events for their own
 * callbacks, lastAdRequest and query for recorded requests, logged for log reports, and startNext
 * to bring up the activity the SDK asked for.
 */
package com.tencent.klevin.ads.ad;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.listener.InitializationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.adplatform.AdPlatform;

/**
 * What the tests of the start share: the stand-in, the SDK started as an app starts it, the screen
 * the SDK asks for, and the callbacks it made. A class runs in its own process (the SDK's engine
 * threads live as long as the process).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AdScreenTesting {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new list for each test instance; start clears it after checking the init entry, so a test
     * sees only its own callbacks.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /** One stand-in for the class: the SDK keeps its material downloads by file name. */
    static AdPlatform platform;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // Started once per class on a free port and stopped after the last test; install in start
        // points the SDK at it before each test.
        platform = AdPlatform.start(0);
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    @Before
    public void start() throws Exception {
        platform.install();
        // One process for the class: a later test finds the SDK started (init answers at once).
        boolean started = KlevinManager2.getInstance().isInitialized();
        // When the SDK is already started, init calls onSuccess at once, so "init" is in events
        // before the check below.
        KlevinManager.init(app, new KlevinConfig.Builder().appId("1001").build(), new InitializationListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onError(int code, String message) {
                events.add("init error " + code);
            }

            @Override
            public void onIdentifier(boolean support, String identifier) {
            }
        });
        // The config is read on a worker thread; the download engine is set up and the cloud
        // config fetched after it, on the main looper.
        if (!started) {
            await(() -> platform.hits("/api/ad_conf/read").stream().anyMatch(hit -> hit.query.contains("sdk_ver=2.0.0.21")));
        }
        // get(0) throws if no callback came, and an init error would fail the equality check.
        assertEquals("init", events.get(0));
        events.clear();
    }

    /**
     * Parses the newest hit on the v1 ad path; any failure, including no hits (index -1) or
     * unparsable bytes, becomes an AssertionError.
     */
    Sspservice.SspRequest lastAdRequest() {
        List<AdPlatform.Hit> requests = platform.hits("/v2/ssp/get/ads");
        try {
            return Sspservice.SspRequest.parseFrom(requests.get(requests.size() - 1).body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only SDKReportLogCgiReq reports are scanned, and the method returns true on the first item
     * whose module and cmd both match.
     */
    boolean logged(String module, String cmd) {
        for (Object report : platform.logReports()) {
            if (report instanceof Logreport.SDKReportLogCgiReq) {
                for (Logreport.MsgItem item : ((Logreport.SDKReportLogCgiReq) report).msg) {
                    if (module.equals(item.module) && cmd.equals(item.cmd)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes the next activity intent the app recorded, loads its class by name and runs it through
     * setup (create, start, resume); each call consumes one intent.
     */
    Activity startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The query of the first hit on a path, or null. */
    String query(String path) {
        List<AdPlatform.Hit> hits = platform.hits(path);
        return hits.isEmpty() ? null : hits.get(0).query;
    }
}
