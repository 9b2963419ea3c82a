/*
 * Runs the config module as the later init does and checks what AdConfig returns before and after
 * the cloud config arrives from the AdPlatform server. setUp clears the AdConfigStore singleton by
 * reflection and deletes both saved config files, so every test starts from the bundled config
 * alone. A local broadcast receiver counts update broadcasts, which is how the tests tell an
 * applied config from a refused one. The second test serves a malformed config and checks that it
 * is neither applied nor broadcast, and that the next load falls back to the bundled config.
 */
package com.tencent.klevin.config;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.update.ConfigUpdater;
import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.adplatform.AdPlatform;

/**
 * The config step of the later init, as core.KlevinManager2.initConfigModule runs it: the
 * config module registers the service, whose init loads the bundled config and fetches the cloud
 * one from the stand-in; each applied config is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigServiceTest {
    /**
     * The update action counted by the receiver registered in setUp: one count for each applied
     * config.
     */
    private static final String ACTION = "com.tencent.klevin.config.ACTION_CONFIG_UPDATE";

    private AdPlatform platform;
    private Application app;
    private KlevinConfig config;
    /**
     * Atomic so the count can be read safely while broadcasts arrive.
     */
    private final AtomicInteger updates = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton, so without this reset a config parsed in an
        // earlier test would carry into this one.
        Field instance = AdConfigStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        config = new KlevinConfig.Builder().appId("30008").build();
        SdkEnvironment.getInstance().setContextAndConfig(app, config);
        File dir = SdkEnvironment.getInstance().getExternalDir();
        // Deleting both saved files keeps a config saved by an earlier run from being applied
        // first.
        new File(dir, ".AdConfigCloud").delete();
        new File(dir, "AdConfig").delete();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter(ACTION));
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Loads the module class by name and calls onStart, which must register the AdConfig service
     * before getService can find it; init then applies the bundled config and starts the cloud
     * fetch.
     */
    private AdConfig startConfigModule() throws Exception {
        ((com.tencent.klevin.base.router.IModuleLike) Class.forName(
                "com.tencent.klevin.config.ConfigurationLike").newInstance()).onStart();
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        assertNotNull(adConfig);
        adConfig.init(app, config);
        return adConfig;
    }

    @Test
    public void cloudConfigFromStandInReachesGettersAndUpdateBroadcast() throws Exception {
        AdConfig adConfig = startConfigModule();
        // Idling the main looper delivers the bundled-config broadcast before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The bundled config is applied at once; keys it lacks give the defaults, so a config
        // without ad_expire_time keeps ads valid for three hours.
        assertEquals(1, updates.get());
        assertEquals(3 * 60 * 60, adConfig.getLong("ad_expire_time"));
        assertEquals(30, adConfig.getInt("ssp_report_interval"));
        // The second argument is the template id, here template 100, which is looked up among the
        // ad_strategy entries.
        assertEquals(3, adConfig.getInt("splash_skip_time", 100));
        assertEquals("4", adConfig.getValue("file_log_level"));

        // The second broadcast marks the cloud config as applied; every check below reads its
        // values.
        await(() -> updates.get() == 2);
        assertTrue(platform.hits().toString().contains("sdk_ver=2.11.0.4&media_app_id=30008"));
        assertEquals(1800, adConfig.getLong("ad_expire_time"));
        assertEquals(20, adConfig.getInt("ssp_report_interval"));
        assertEquals(3000, adConfig.getInt("ad_imp_end_countdown"));
        assertEquals(300, adConfig.getLong("ad_exposure_interval"));
        assertEquals("3", adConfig.getValue("file_log_level"));
        assertTrue(adConfig.getBoolean("webp_status"));
        assertTrue(adConfig.getBoolean("endCard_web_enable"));
        assertFalse(adConfig.getBoolean("interstitial_web_enable"));
        // Per-template keys come from the ad_strategy entry listing the template.
        assertEquals(4, adConfig.getInt("splash_skip_time", 101));
        assertEquals(80, adConfig.getInt("exposure_alpha_prop", 100));
        assertEquals("点击查看详情 >", adConfig.getString("click_info_text", 100));
        assertEquals(2, adConfig.getInt("click_area", 104));
        assertTrue(adConfig.isDisabled("disable_stream_video", 103));
        assertFalse(adConfig.isDisabled("disable_stream_video", 100));
        // A template listed in no strategy entry gets the default, here 1.
        assertEquals(1, adConfig.getInt("click_area", 999));
        assertEquals("", adConfig.getString("template_url", 100));
        // The same parse serves the typed getters of the earlier generation.
        assertEquals(1800, AdConfigStore.getInstance().getRequestInterval());

        // The decoded config is saved, and the next start applies it before any fetch.
        File cloud = new File(SdkEnvironment.getInstance().getExternalDir(), ".AdConfigCloud");
        assertTrue(FileUtils.readFileToString(cloud).contains("\"config_ver\": \"cloud-2\""));
        Field instance = AdConfigStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // With the singleton cleared, loadConfig has to read the saved file to bring back 1800
        // rather than the bundled three hours.
        instance.set(null, null);
        new ConfigUpdater().loadConfig(app);
        assertEquals(1800, adConfig.getLong("ad_expire_time"));
    }

    @Test
    public void brokenCloudConfigKeepsTheLoadedOneAndIsNotBroadcast() throws Exception {
        // A strategy whose teamplate holds a string instead of ids makes the whole config refused,
        // even with a valid ad_expire_time.
        platform.setConfig("2.11.0.4", "{\"ad_expire_time\": 60, \"ad_strategy\": [{\"teamplate\": [\"x\"]}]}");
        AdConfig adConfig = startConfigModule();
        File cloud = new File(SdkEnvironment.getInstance().getExternalDir(), ".AdConfigCloud");
        // Waits until the file is saved and no HTTP call is still running, so nothing can apply or
        // broadcast after the checks start.
        await(() -> cloud.exists() && HttpClient.client.dispatcher().runningCallsCount() == 0);
        // Only the bundled config was broadcast; the refused one is on disk for the next start,
        // which falls back to the bundled config again.
        assertEquals(1, updates.get());
        assertEquals(3 * 60 * 60, adConfig.getLong("ad_expire_time"));
        new ConfigUpdater().loadConfig(app);
        shadowOf(Looper.getMainLooper()).idle();
        // This load raises the count to 2: the bundled config is applied and broadcast again.
        assertEquals(2, updates.get());
        assertEquals(5, AdConfigStore.getInstance().getSkipTime(101));
        assertEquals(3, adConfig.getInt("splash_skip_time", 100));
    }
}
