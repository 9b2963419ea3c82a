/*
 * downApk checks the URL and the network policy, then enqueue hands the file to the system
 * DownloadManager. It also records the download id under its URL in KleinManager, reports the
 * start to the track URLs and shows a toast. An Activity is required because the non-Wi-Fi case
 * shows a dialog.
 */
package com.tencent.klevin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.base.config.Configs;

import java.util.List;

/**
 * The advertised APK, downloaded by the system DownloadManager into the app's external Download
 * folder. KleinManager's DownloadBroadcastReceiver hears the download complete and installs it.
 */
public class DownloadUtil {
    public static final String TAG = "KLEINSDK_DownloadUtil";

    /**
     * With network_type 1 (the app's init config) the download goes ahead on Wi-Fi only, or after
     * the user agrees to another network.
     */
    public static void downApk(final Activity activity, final String url, final List<String> downloadTrackUrls) {
        // An empty or null URL is logged and dropped, with no dialog and no report.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "下载链接为空");
            return;
        }
        // On any other NETWORK_TYPE value the Wi-Fi check is skipped and the download starts at
        // once.
        if (Configs.NETWORK_TYPE == 1 && !NetworkUtils.isWifiConnection(activity)) {
            // The negative button has no listener, so cancelling only dismisses the dialog. Only
            // the positive button reaches enqueue.
            new AlertDialog.Builder(activity)
                    .setMessage("当前处于非WIFI环境, 是否继续下载?")
                    .setNegativeButton("取消下载", null)
                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enqueue(activity, url, downloadTrackUrls);
                        }
                    })
                    .show();
            // Returning here leaves the enqueue to the dialog's click, so nothing is downloaded
            // until the user agrees.
            return;
        }
        enqueue(activity, url, downloadTrackUrls);
    }

    private static void enqueue(Context context, String url, List<String> downloadTrackUrls) {
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(fileName);
            // The destination is the app's own external files folder, under its Download
            // subfolder.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id returned by enqueue is stored against the URL, so the finished download can
            // later be tied back to this ad.
            KleinManager.getInstance().putDownloadMap(url, downloadManager.enqueue(request));
            // Reporting happens only after enqueue returned, so a failed enqueue sends no start
            // event.
            ReportManager.getInstance().report(downloadTrackUrls, "ad_apk_download_start", "{DOWNLOAD_EVENT_TYPE}");
            Toast.makeText(context, "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "downApk err:" + e.getMessage());
        }
    }
}
