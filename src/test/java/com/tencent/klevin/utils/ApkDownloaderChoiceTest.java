/*
 * Tests which path ApkDownloader.startDownload takes for ad 3001. With the SDK engine on and a
 * Wi-Fi-only config, it confirms with a dialog off Wi-Fi and downloads at once on Wi-Fi. With the
 * engine off, it enqueues the APK in Android's DownloadManager; on the completion broadcast it
 * starts the installer, posts an install notification and reports start and completion. Each test
 * calls useEngine before startSdk, so the SDK reads the freshly parsed cloud config. Teardown
 * deletes the engine task for app.apk and waits until DownloadManager2 no longer reports it.
 */
package com.tencent.klevin.utils;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.DownloadTesting.APK_TYPE;
import static com.tencent.klevin.download.DownloadTesting.fetchAd;
import static com.tencent.klevin.download.DownloadTesting.installInstaller;
import static com.tencent.klevin.download.DownloadTesting.startSdk;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.adplatform.AdPlatform;

/**
 * Which way a tap on an ad's download goes: the confirm of the Wi-Fi-only config off Wi-Fi,
 * and the system DownloadManager when the cloud config turns the SDK's engine off.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdPlatform platform;
    private AdBean ad;
    private Activity activity;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        ad = fetchAd(platform, 3001);
        // An Activity that has been set up, to host the confirm dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // The engine's tasks outlive a test: forget this one.
        DownloadManager2.getInstance().deleteDownload(ad.getDownload_url(), "app.apk");
        // The deletion is awaited so the next test cannot find a task for the same URL and file
        // name.
        await("the task deleted", () -> DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk") == null);
        platform.stop();
    }

    @Test
    public void wifiOnlyConfigAsksBeforeDownloadingOffWifi() throws Exception {
        useEngine(true);
        startSdk(app, platform, KlevinConfig.NETWORK_WIFI);
        // The device is on mobile data (Robolectric's default network).

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);
        // The dialog already exists when startDownload returns, so the latest dialog is this
        // tap's.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前处于非WIFI环境, 是否继续下载?\n",
                ((TextView) dialog.findViewById(R.id.klevin_close_message)).getText().toString());
        // Declining closes the dialog without starting anything; the second tap below shows a new
        // dialog, so every tap asks again.
        dialog.findViewById(R.id.klevin_close_negativeButton).performClick();
        assertFalse(dialog.isShowing());

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.klevin_close_positiveButton).performClick();
        await("the download", () -> isComplete());
        // Exactly one hit on the APK: only the confirmed tap fetched it.
        assertEquals(1, platform.hits("/data/app.apk").size());
    }

    @Test
    public void wifiOnlyConfigDownloadsOnWifiWithoutAsking() throws Exception {
        useEngine(true);
        startSdk(app, platform, KlevinConfig.NETWORK_WIFI);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network becomes a connected Wi-Fi network before the tap, so the Wi-Fi check
        // passes.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);

        // Null means no dialog was created at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        await("the download", () -> isComplete());
    }

    @Test
    public void engineTurnedOffUsesTheSystemDownloadManagerThenInstalls() throws Exception {
        useEngine(false);
        startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
        installInstaller(app);

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The shadow records enqueued requests: exactly one for this tap.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id;
        String destination;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            // The request id is kept so the completion broadcast below can name the same download.
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            assertEquals(ad.getDownload_url(), cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
            assertEquals("Advertised", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            destination = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        }
        File apk = new File(app.getExternalCacheDir(), "klevin_apkDownload/app.apk");
        // The system download targets klevin_apkDownload/app.apk in the external cache, the same
        // file the engine path writes.
        assertEquals(Uri.fromFile(apk).toString(), destination);

        // The system has downloaded the file and says so.
        apk.getParentFile().mkdirs();
        // The shadow DownloadManager transfers nothing, so the test writes the stub APK where the
        // system would and then broadcasts completion with the id, addressed only to this package.
        Files.write(apk.toPath(), stubFile("app.apk"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));

        await("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(APK_TYPE, install.getType());
        // The installer receives a URI from the SDK's FileProvider authority, not a file URI.
        assertEquals(FileProvider.getUriForFile(app, "com.tencent.klevin.klevin.fileProvider", apk), install.getData());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await("the install notification", () -> shadowOf(notifications).getNotification(2001) != null);
        Notification installNotification = shadowOf(notifications).getNotification(2001);
        // The notification under id 2001 opens the same content URI as the install intent.
        assertEquals(install.getData(), shadowOf(installNotification.contentIntent).getSavedIntent().getData());
        // Two tracking hits, start then complete, in that order.
        await("download tracking", () -> platform.hits("/track/3001/0/download").size() == 2);
        assertEquals("e=ad_apk_download_start", platform.hits("/track/3001/0/download").get(0).query);
        assertEquals("e=ad_apk_download_complete", platform.hits("/track/3001/0/download").get(1).query);
        // No request reached the platform for the APK: the system path fetched nothing through the
        // SDK.
        assertTrue(platform.hits("/data/app.apk").isEmpty());
    }

    private boolean isComplete() {
        // Null while the engine has no task for the URL and file name; the state is read only
        // after that check.
        return DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk") != null
                && DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk").state == DownloadStatus.COMPLETE;
    }

    /**
     * The cloud config's ad_apk_downloader (1: the SDK's engine, 0: the system DownloadManager);
     * the store keeps the first value it reads per process, so it starts afresh here.
     */
    private static void useEngine(boolean engine) throws Exception {
        // Sets the private static sInstance to null through reflection, so getInstance builds a
        // new store that will read this config.
        Field instance = AdConfigStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // For engine false, this parses {"klevinsdk":{"ad_apk_downloader":0}}; parseConfig's true
        // result is asserted.
        assertTrue(AdConfigStore.getInstance().parseConfig("{\"klevinsdk\":{\"ad_apk_downloader\":" + (engine ? 1 : 0) + "}}"));
    }
}
