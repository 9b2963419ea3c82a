/*
 * Drives the APK download service while off Wi-Fi. The first download opens NetworkTipActivity,
 * and the APK is fetched only after the dialog's positive button is clicked. A second download is
 * held by EngineNetwork after 200 bytes while Wi-Fi is switched on and the connectivity broadcast
 * is sent. The notification's pause/restart button is then clicked twice, and the recorded Range
 * headers show that the transfer resumed rather than a new one starting. Every task state the
 * service reports is collected in states.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.ApkDownloadTesting.notificationView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.klevin.R;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.view.NetworkTipActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.adplatform.AdPlatform;

/**
 * Off Wi-Fi the APK service asks before it downloads over mobile data; nothing is fetched
 * until the user says go on. Wi-Fi coming mid-download leaves the running transfer alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadNetworkTipTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the service's listener may add states from another thread while await
     * reads.
     */
    private final List<DownloadStatus> states = new CopyOnWriteArrayList<>();
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        ApkDownloadTesting.startForDownloads(app, platform, false);
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void offWifiTheDownloadWaitsForTheTip() {
        DownloadManager service = ServiceRouter.getInstance().getService(DownloadManager.class);
        service.addListener(task -> states.add(task.state));

        service.download(ApkDownloadTesting.app(platform, "ad-3").setNeedCompliance(false).build());

        // peek leaves the intent in the queue so the next line can take it.
        await("the network tip", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkTipActivity.class.getName(), tip.getComponent().getClassName());
        Robolectric.buildActivity(NetworkTipActivity.class, tip).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("非Wi-Fi"));
        // Nothing has been fetched while the tip is still open.
        assertTrue(platform.hits("/data/app.apk").isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await("the download", () -> states.contains(DownloadStatus.COMPLETE));
        assertEquals(1, platform.hits("/data/app.apk").size());

        // A second download, held mid-transfer.
        await("the installer", () -> shadowOf(app).getNextStartedActivity() != null);
        states.clear();
        EngineNetwork network = EngineNetwork.install();
        // The transfer stops after 200 bytes; holding then becomes true.
        network.holdAfter(200);

        service.download(ApkDownloadTesting.app(platform, "ad-4").setNeedCompliance(false).build());
        await("the network tip", () -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(NetworkTipActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("200 bytes", network::holding);

        // Wi-Fi comes while the transfer goes on; then a pause and a restart from the notification.
        ApkDownloadTesting.useWifi(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The task's priority serves as the download's notification id.
        int id = service.getTask("ad-4").priority;
        await("the download notification", () -> notificationView(app, id) != null);
        // The first click pauses the download and the second restarts it.
        notificationView(app, id).findViewById(R.id.klevin_notify_pause_restart).performClick();
        await("the pause", () -> states.contains(DownloadStatus.PAUSE));
        notificationView(app, id).findViewById(R.id.klevin_notify_pause_restart).performClick();
        await("the download", () -> states.contains(DownloadStatus.COMPLETE));

        // One transfer before the pause, the rest after it: Wi-Fi started no second one.
        assertEquals(Arrays.asList(null, "bytes=200-553"), network.headers("/data/app.apk", "Range"));
    }
}
