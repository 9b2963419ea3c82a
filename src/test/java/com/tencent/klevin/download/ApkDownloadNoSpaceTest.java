/*
 * Starts the SDK on Wi-Fi with a data volume that reports no free blocks, then clicks an
 * app-download ad and accepts the compliance dialog. It waits for the engine's task "req-3001" to
 * fail and checks the failure code. Nothing of the APK may be written, and the notification must
 * show the failed status and message. No installer may be launched.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.ApkDownloadTesting.notificationView;
import static com.tencent.klevin.download.ApkDownloadTesting.text;
import static com.tencent.klevin.download.DownloadTesting.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.view.ComplianceActivity;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;
import com.tencent.klevin.nativevideo.NativeTesting;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.adplatform.AdPlatform;

/**
 * The APK cache's space check (CacheManager, the engine's hook): with less room than twice
 * the APK, the download fails with -300010 before anything is written, and the notification says
 * so.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadNoSpaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        // Wi-Fi keeps the network tip out of the way, so the compliance screen is the only
        // activity to drive.
        ApkDownloadTesting.useWifi(app, true);
        // A full data volume: no block free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 0, 0);
        startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void downloadWithoutRoomFailsBeforeWriting() throws Exception {
        // A click on an app-download ad (no deep link, no landing page), past the compliance screen.
        AdClickHandler.handleClick(NativeTesting.loadAds(platform, 3001, 1).get(0), null, null);
        await("the compliance screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(ComplianceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Accepting compliance is what hands the download to the engine and so triggers the space
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await("the failure", () -> {
            DownloadTaskInfo task = TkdDownloaderFactory.getDownloader().getTaskInfo("req-3001");
            return task != null && task.state == DownloadStatus.FAILED;
        });
        DownloadTaskInfo task = TkdDownloaderFactory.getDownloader().getTaskInfo("req-3001");
        assertEquals(-300010, task.error.code);
        File apk = new File(SdkEnvironment.getInstance().getApkDir(), "app.apk");
        // The file may be absent or exist but empty; either way no bytes were written.
        assertFalse(apk.exists() && apk.length() > 0);
        // The notification view is rebuilt on every poll, because the notification is replaced as
        // the task's state changes.
        await("the failed notification", () -> notificationView(app, task.id) != null
                && text(notificationView(app, task.id), R.id.tv_task_status).equals("下载失败"));
        assertEquals("安装失败，内存不足", text(notificationView(app, task.id), R.id.klevin_notify_message));
        // A failed download must not go on to start the installer.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
