/*
 * Helpers shared by the APK-service tests. useWifi swaps the active network through Robolectric's
 * connectivity shadow. startForDownloads combines that with disk stats, SDK start-up and an
 * installer, in that order. app builds the download request for the ad platform's APK with fixed
 * headers and app details, and notificationView and text read a posted notification back as a
 * view.
 */
package com.tencent.klevin.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;

import java.util.HashMap;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.adplatform.AdPlatform;

/** What the later APK-download tests share: the network kind, the SDK started, the ad's app to download. */
final class ApkDownloadTesting {
    private ApkDownloadTesting() {
    }

    /** The active network: Wi-Fi, or else mobile data. */
    static void useWifi(Application app, boolean wifi) {
        // newInstance's arguments are detailed state, network type, subtype, availability and
        // state; only the type differs between Wi-Fi and mobile.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** The notification of a task, drawn (its expanded layout), or null while there is none. */
    static View notificationView(Application app, int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // bigContentView is inflated against the application, so the expanded layout's widgets can
        // be found and clicked like ordinary views.
        return notification == null ? null : notification.bigContentView.apply(app, null);
    }

    static String text(View view, int id) {
        // Assumes the id names a TextView; any other view type throws ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The SDK started on Wi-Fi or else mobile data, the data volume with room (about 2 GB free, as
     * the APK cache's space check asks), the system installer there.
     */
    static void startForDownloads(Application app, AdPlatform platform, boolean wifi) throws Exception {
        // The network is set before the SDK starts, so whatever it reads at start-up already sees
        // the chosen kind.
        useWifi(app, wifi);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        DownloadTesting.startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
        // Registering an installer gives the install intent an activity to resolve to, so the
        // tests can see it launched.
        DownloadTesting.installInstaller(app);
    }

    /** The stand-in's app, as an ad's click hands it to the APK service. */
    static ApkDownloadInfo appInfo(AdPlatform platform, String uniqueId) {
        return app(platform, uniqueId).build();
    }

    /** The same, to be changed before it is built. */
    static ApkDownloadInfo.Builder app(AdPlatform platform, String uniqueId) {
        // The "requestId" header is carried on the task, where ApkDownloadManagerTest reads it
        // back as "req-1".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("requestId", "req-1");
        // The folder is the SDK's APK directory, so the tests can find the file as getApkDir()
        // plus "advertised.apk".
        return new ApkDownloadInfo.Builder(platform.baseUrl() + "/data/app.apk")
                .setFileName("advertised.apk")
                .setFolderPath(SdkEnvironment.getInstance().getApkDir().getAbsolutePath())
                .setUniqueId(uniqueId)
                .setAppPackageName("com.example.advertised")
                .setAppName("Advertised")
                .setAppIconUrl(platform.baseUrl() + "/data/icon.png")
                .setDeveloper("Advertiser Ltd")
                .setHeaders(headers);
    }
}
