/*
 * Downloads the ad's APK on Wi-Fi with the transfer held after 200 bytes, taps the notification's
 * pause/restart control to pause, checks the saved size and the paused message, then taps it again
 * to restart. The Range headers recorded for the APK path must show a full first request and a
 * resumed second one. The finished file must match the stub, and an installer intent with data
 * must follow.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.ApkDownloadTesting.notificationView;
import static com.tencent.klevin.download.ApkDownloadTesting.text;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
 * The APK notification's pause and restart buttons; the restart asks only for the rest of
 * the file, from the range saved at the pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadPauseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks come from download threads, so the list is copy-on-write.
     */
    private final List<DownloadStatus> states = new CopyOnWriteArrayList<>();
    private AdPlatform platform;
    private EngineNetwork network;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        ApkDownloadTesting.startForDownloads(app, platform, true);
        // Installed after the SDK starts; it is what holds the transfer and records each request's
        // headers.
        network = EngineNetwork.install();
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void pauseAndRestartFromTheNotificationGoOnFromTheSavedRange() throws Exception {
        DownloadManager service = ServiceRouter.getInstance().getService(DownloadManager.class);
        service.addListener(task -> states.add(task.state));
        // The hold is set before the download so that the first transfer is the one that stops at
        // 200 bytes.
        network.holdAfter(200);

        service.download(ApkDownloadTesting.app(platform, "ad-2").setNeedCompliance(false).build());
        await("200 bytes", network::holding);
        // The task's priority is the id its notification is posted under.
        int id = service.getTask("ad-2").priority;
        // The control is only clicked once it is visible, since before that the notification may
        // not offer it yet.
        await("the download notification", () -> notificationView(app, id) != null
                && notificationView(app, id).findViewById(R.id.klevin_notify_pause_restart).getVisibility() == View.VISIBLE);

        // The pause button.
        notificationView(app, id).findViewById(R.id.klevin_notify_pause_restart).performClick();
        await("the pause", () -> states.contains(DownloadStatus.PAUSE));
        // Exactly 200 bytes are saved because the held transfer delivered no more than that before
        // the pause closed it.
        assertEquals(200, TkdDownloaderFactory.getDownloader().getTaskInfo("ad-2").downloadedSize);
        // With the resumed range ending at byte 553, the file is 554 bytes, and 200 of 554 rounds
        // down to the 36% shown.
        await("the paused notification", () -> text(notificationView(app, id), R.id.klevin_notify_message)
                .equals("已完成36% ，点击左侧下载按钮继续下载"));

        // The same button, now restart.
        notificationView(app, id).findViewById(R.id.klevin_notify_pause_restart).performClick();
        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);

        // The first request carries no Range (null); the restart asks for bytes 200 through 553
        // inclusive, the rest of the file.
        assertEquals(Arrays.asList(null, "bytes=200-553"), network.headers("/data/app.apk", "Range"));
        File apk = new File(SdkEnvironment.getInstance().getApkDir(), "advertised.apk");
        assertArrayEquals(stubFile("app.apk"), Files.readAllBytes(apk.toPath()));
        // Only a non-null data URI is checked here; the file's contents were compared just above.
        assertNotNull(shadowOf(app).getNextStartedActivity().getData());
    }
}
