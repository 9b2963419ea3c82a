/*
 * Handles the package-added broadcast for every newly installed app: it reads install track URLs
 * stored for the package, cleans up after it on a pool thread and reports the install-success
 * event. With the built-in downloader enabled, cleanup finds the download task by package name,
 * cancels its notification, deletes the downloaded APK and reports "install_complete" for the
 * task's request ID. Otherwise it deletes the cached APK for that package. The success report is
 * sent on the receiver's thread without waiting for cleanup.
 */
package com.tencent.klevin.ads.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.klevin.R;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.ApkInfoReader;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.List;

/**
 * 应用安装完成广播
 * 清理对应的下载任务、通知与安装包，并上报安装成功
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            try {
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // For a "package:" URI, e.g. "package:com.example.app", the scheme-specific part
                // is the bare package name "com.example.app".
                final String packageName = data.getSchemeSpecificPart();
                ARMLog.v("KLEVINSDK_install", "package add: " + packageName);
                // The tracks are read before cleanup is scheduled, so the report below does not
                // depend on the cleanup outcome.
                List<String> installTracks = ApkInfoReader.readInstallTracks(context, packageName);
                if (!AdConfigStore.getInstance().isDownloaderDisabled()) {
                    ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            DownloadTaskInfo downloadTask = DownloadManager2.getInstance().getTaskInfo(packageName);
                            if (downloadTask != null) {
                                ARMLog.v("KLEVINSDK_downloadApk",
                                        context.getString(R.string.klevin_apk_install_receiver_info,
                                                packageName, String.valueOf(downloadTask.id)));
                                NotificationManager notificationManager = (NotificationManager)
                                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // The task ID doubles as the notification ID, so this removes that
                                // download's notification.
                                notificationManager.cancel(downloadTask.id);
                                // The APK path is dirPath + "/" + fileName, e.g. "/cache/apk" and
                                // "a.apk" give "/cache/apk/a.apk".
                                FileUtils.deleteFileByPath(downloadTask.dirPath + "/" + downloadTask.fileName);
                                ApkDownloader.reportDownloadError(downloadTask.extras.get("requestId"),
                                        "install_complete");
                            } else {
                                // Apps installed without a tracked download task get no cleanup,
                                // but the success report below still runs.
                                ARMLog.v("KLEVINSDK_downloadApk", "安装应用非任务下载");
                            }
                        }
                    });
                } else {
                    ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteApkCache(packageName);
                        }
                    });
                }
                // Sent for every added package, whichever cleanup branch was taken.
                ReportManager.getInstance().report(installTracks, "ad_apk_install_succ", "{INSTALL_EVENT_TYPE}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
