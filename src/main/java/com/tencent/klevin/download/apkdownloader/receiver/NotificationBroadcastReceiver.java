package com.tencent.klevin.download.apkdownloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;

/**
 * The download notification's buttons (ApkNotification): pause, restart (the engine goes on from
 * the saved ranges) and install, each with the task's "url" and "uniqueId".
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String url = intent.getStringExtra("url");
        String uniqueId = intent.getStringExtra("uniqueId");
        // Without the task's key it is not one of ApkNotification's (004's download notification
        // uses the same actions, with its own extras, for its own receiver).
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        ApkDownloadManager manager = ApkDownloadManager.getInstance();
        if ("notification_pause".equals(action)) {
            manager.pauseTask(uniqueId);
        } else if ("notification_restart".equals(action)) {
            manager.startNewDownload(new ApkDownloadInfo.Builder(url).setUniqueId(uniqueId).build());
        } else if ("notification_install".equals(action)) {
            manager.install(context, uniqueId);
        }
    }
}
