/*
 * Handles the pause and restart actions sent from download notifications. The "url" and "fileName"
 * extras identify the task in DownloadManager2, and the "type" extra is the notification ID, which
 * is cancelled first. Pause stops the download at once, then reports "download_pause" for the
 * task's request ID on a pool thread; restart only resumes the task. Any other action just cancels
 * the notification.
 */
package com.tencent.klevin.ads.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.R;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.Map;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        final String url = intent.getStringExtra("url");
        final String fileName = intent.getStringExtra("fileName");
        intent.getIntExtra("taskId", -1);
        final int type = intent.getIntExtra("type", -1);
        // -1 is the default for a missing extra; then no notification is cancelled.
        if (type != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }
        if (action.equals("notification_pause")) {
            ARMLog.d("KLEVINSDK_downloadApk",
                    context.getString(R.string.klevin_apknotification_receiver_pause_info,
                            fileName, String.valueOf(type)));
            // The pause call runs on the receiver's thread; only the task lookup and report are
            // deferred.
            DownloadManager2.getInstance().pauseDownload(url, fileName);
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    // The task is looked up after pausing, by the same url and file-name pair used
                    // to pause it.
                    DownloadTaskInfo downloadTask = DownloadManager2.getInstance().getTaskInfo(url, fileName);
                    if (downloadTask != null) {
                        Map<String, String> extras = downloadTask.extras;
                        // A task without extras has no request ID to report, so no event is sent.
                        if (extras != null) {
                            ApkDownloader.reportDownloadError(extras.get("requestId"), "download_pause");
                        }
                    }
                }
            });
        } else if (action.equals("notification_restart")) {
            ARMLog.d("KLEVINSDK_downloadApk",
                    context.getString(R.string.klevin_apknotification_receiver_restart_info,
                            fileName, String.valueOf(type)));
            // Restart sends no tracking event, unlike pause.
            DownloadManager2.getInstance().restartTask(url, fileName);
        }
    }
}
