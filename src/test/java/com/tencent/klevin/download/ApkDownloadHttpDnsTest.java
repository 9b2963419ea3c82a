/*
 * Runs a download on Wi-Fi from a host name that cannot resolve, through the APK service and
 * without the compliance screen. It then polls the engine's task "ad-5" until it fails, checks the
 * error code, and collects every request the ad platform saw on exactly /d. Exactly one such
 * request, carrying the unresolved host, must have been made.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * An APK host that does not resolve is asked of the HTTP-DNS (DefaultDNS, the runner's retry
 * on -100300); the stand-in resolves it to no address either, so the download fails with -100300.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadHttpDnsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        // true picks Wi-Fi, so no network-tip activity stands between the request and the
        // transfer.
        ApkDownloadTesting.startForDownloads(app, platform, true);
    }

    @After
    public void stop() {
        // Stopping the platform after each test lets the next start get a fresh instance with an
        // empty hit log.
        platform.stop();
    }

    @Test
    public void unresolvedHostAsksTheHttpDnsAndFails() {
        DownloadManager service = ServiceRouter.getInstance().getService(DownloadManager.class);

        // The unique id "ad-5" is the key the engine's task is later looked up by. Turning
        // compliance off means no activity has to be driven before the download starts.
        service.download(new ApkDownloadInfo.Builder("http://nohost.invalid/data/app.apk")
                .setFileName("unresolved.apk").setUniqueId("ad-5").setNeedCompliance(false).build());

        // The download runs off the test thread, so the task's state is polled until the engine
        // marks it FAILED; a null task only means it is not registered yet.
        await("the failure", () -> {
            DownloadTaskInfo task = TkdDownloaderFactory.getDownloader().getTaskInfo("ad-5");
            return task != null && task.state == DownloadStatus.FAILED;
        });
        assertEquals(-100300, TkdDownloaderFactory.getDownloader().getTaskInfo("ad-5").error.code);
        List<String> lookups = new ArrayList<>();
        for (AdPlatform.Hit hit : platform.hits("/d")) {
            // The equality check keeps only requests whose path is exactly /d, so any other hit
            // the query returns is not counted as a lookup.
            if (hit.path.equals("/d")) {
                lookups.add(hit.query);
            }
        }
        // A single entry means the host was asked for once, with the name in the dn parameter, and
        // the failure was not followed by a second lookup.
        assertEquals(Collections.singletonList("dn=nohost.invalid"), lookups);
    }
}
