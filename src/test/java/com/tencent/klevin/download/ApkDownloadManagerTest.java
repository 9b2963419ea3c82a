/*
 * Drives one APK download from request to installer on Wi-Fi. It clicks through the compliance
 * dialog, then waits for the installer intent and compares the saved file with the platform's
 * stub. The task states the service's listener received are checked, along with the finished
 * notification and the intent behind its tap. Both activity launches come from the one queue of
 * started activities: each is consumed with getNextStartedActivity, so the next peek sees only the
 * following launch.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.DownloadTesting.APK_TYPE;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static com.tencent.klevin.download.ApkDownloadTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.view.ComplianceActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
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
 * An ad's APK downloaded through the later generation's APK service (ApkDownloadManager,
 * registered by the later init) on Wi-Fi: the compliance screen, the transfer, the installer, and
 * the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener is called on download threads while the test thread reads the list, so a
     * copy-on-write list keeps both sides from clashing.
     */
    private final List<DownloadStatus> states = new CopyOnWriteArrayList<>();
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        ApkDownloadTesting.startForDownloads(app, platform, true);
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void downloadCompletesAndGoesToTheInstaller() throws Exception {
        DownloadManager service = ServiceRouter.getInstance().getService(DownloadManager.class);
        service.addListener(task -> states.add(task.state));
        // appInfo does not touch the compliance flag, and with the builder's default the service
        // opens the compliance screen first.
        ApkDownloadInfo info = ApkDownloadTesting.appInfo(platform, "ad-1");

        service.download(info);

        // First what the law asks to be shown; "下载" goes on (on Wi-Fi without a question).
        await("the compliance screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent off the queue here is what lets the later wait for the installer see
        // only the installer's launch.
        Intent compliance = shadowOf(app).getNextStartedActivity();
        assertEquals(ComplianceActivity.class.getName(), compliance.getComponent().getClassName());
        // setup() runs the activity's lifecycle, which is what shows the dialog read on the next
        // line.
        Robolectric.buildActivity(ComplianceActivity.class, compliance).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Advertised", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("开发者：Advertiser Ltd"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The positive click starts the transfer, so the installer only appears once the whole
        // file is on disk.
        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The installer receives a content URI from the SDK's file provider rather than a file
        // path.
        assertEquals("com.tencent.klevin.klevin.fileProvider", install.getData().getAuthority());
        File apk = new File(SdkEnvironment.getInstance().getApkDir(), "advertised.apk");
        assertArrayEquals(stubFile("app.apk"), Files.readAllBytes(apk.toPath()));

        // What the SDK's listeners saw: the start (NONE), the transfer, then the end and the install
        // (the install is set off before the end is passed on, so either may come first).
        await("the end and the install", () -> states.containsAll(EnumSet.of(DownloadStatus.COMPLETE, DownloadStatus.INSTALL)));
        // A snapshot is taken because the listener may still be appending while the list is
        // examined.
        List<DownloadStatus> steps = new ArrayList<>(states);
        // The number of PROGRESS events depends on how the transfer is chunked, so they are
        // dropped before counting.
        steps.removeIf(state -> state == DownloadStatus.PROGRESS);
        assertEquals(List.of(DownloadStatus.NONE, DownloadStatus.START), steps.subList(0, 2));
        assertEquals(EnumSet.of(DownloadStatus.COMPLETE, DownloadStatus.INSTALL), EnumSet.copyOf(steps.subList(2, steps.size())));
        // Four steps after dropping progress rules out repeated or extra states, such as a second
        // START.
        assertEquals(4, steps.size());
        DownloadTask task = service.getTask("ad-1");
        // The headers given to the builder in ApkDownloadTesting.app travel with the task.
        assertEquals("req-1", task.headers.get("requestId"));

        // The notification, posted under the task's id, now offers the install.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(task.priority);
        View view = ApkDownloadTesting.notificationView(app, task.priority);
        assertEquals("Advertised", text(view, R.id.klevin_notify_title));
        assertEquals("已完成下载", text(view, R.id.tv_task_status));
        assertEquals("点击立刻安装", text(view, R.id.klevin_notify_message));
        // Once the download is complete the pause/restart control is hidden and the "no more
        // reminders" control is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_no_more_reminders).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.klevin_notify_pause_restart).getVisibility());
        // contentIntent is a PendingIntent; its saved intent shows the action and the unique id
        // the tap will deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("notification_install", tap.getAction());
        assertEquals("ad-1", tap.getStringExtra("uniqueId"));
    }
}
