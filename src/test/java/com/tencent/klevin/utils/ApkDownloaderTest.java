/*
 * Follows ad 3001's APK through the SDK's own engine from start to finish. startDownload writes
 * app.apk into the external cache and starts an ACTION_VIEW install intent carrying a FileProvider
 * URI. It also reports download start and completion to the tracking path and updates the task's
 * notification. A second tap reuses the finished file. A PACKAGE_ADDED broadcast removes the
 * notification and the file and reports the install. Setup installs the installer before starting
 * the SDK with no network limit. queries lists the query strings of the platform's hits on one
 * path.
 */
package com.tencent.klevin.utils;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.DownloadTesting.APK_TYPE;
import static com.tencent.klevin.download.DownloadTesting.fetchAd;
import static com.tencent.klevin.download.DownloadTesting.installInstaller;
import static com.tencent.klevin.download.DownloadTesting.startSdk;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;

import java.io.File;
import java.nio.file.Files;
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

/** An advertised app downloaded by the SDK's engine, handed to the installer, cleaned up. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        installInstaller(app);
        startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void adApkIsDownloadedInstalledAndCleanedUp() throws Exception {
        AdBean ad = fetchAd(platform, 3001);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);

        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The read-permission flag is what lets the installer open the provider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer gets the downloaded file through the SDK's FileProvider.
        File apk = new File(app.getExternalCacheDir(), "klevin_apkDownload/app.apk");
        assertEquals(FileProvider.getUriForFile(app, "com.tencent.klevin.klevin.fileProvider", apk), install.getData());
        // The file holds the same bytes as the stub APK.
        assertArrayEquals(stubFile("app.apk"), Files.readAllBytes(apk.toPath()));
        // The completion report is awaited, since it may arrive after the installer has started.
        await("download tracking", () -> queries("/track/3001/0/download").contains("e=ad_apk_download_complete"));
        assertTrue(queries("/track/3001/0/download").contains("e=ad_apk_download_start"));

        // The notification now offers the install.
        DownloadTaskInfo task = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is keyed by the engine task's id.
        Notification done = shadowOf(notifications).getNotification(task.id);
        assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());

        // Tapping the ad again installs the file already there, without downloading it again.
        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);
        await("the installer again", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The same content URI as the first install.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        // Still one hit on the APK after the second tap.
        assertEquals(1, platform.hits("/data/app.apk").size());

        // Installed: the notification and the APK go, the install is reported.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.advertised")));
        // Both conditions sit in one wait, because the notification and the file are removed
        // without a fixed order between them.
        await("the clean-up", () -> shadowOf(notifications).getNotification(task.id) == null && !apk.exists());
        await("install tracking", () -> queries("/track/3001/0/install").contains("e=ad_apk_install_succ"));
    }

    private List<String> queries(String path) {
        // Keeps the order of the hits, so a list can be checked for the start and completion
        // reports.
        List<String> queries = new ArrayList<>();
        for (AdPlatform.Hit hit : platform.hits(path)) {
            queries.add(hit.query);
        }
        return queries;
    }
}
