/*
 * Drives the status-bar notification for one download task. One RemoteViews and one wrapped
 * Notification.Builder are created in the constructor and changed in place by each show method and
 * by onProgress, then rebuilt and posted with the task id as notification id, so each post
 * replaces the previous one for that task. The body click opens a dialog activity with the
 * notification_delete action, the inline button sends pause or restart broadcasts, and the
 * finished state swaps the body click for an install intent. Progress posts are throttled by an
 * interval that widens once a speed is known.
 */
package com.tencent.klevin.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.klevin.R;
import com.tencent.klevin.ads.receiver.NotificationBroadcastReceiver;
import com.tencent.klevin.ads.view.AlertDialogActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.FormatUtils;
import com.tencent.klevin.utils.TimeUtils;

import java.util.List;
import java.util.Map;

public class DownloadNotification {
    private final DownloadTask downloadTask;
    /**
     * Shared by every post, so options set earlier, such as the silent vibrate pattern and null
     * sound, stay on it for the install notification, which does not set them itself.
     */
    private final NotificationUtils.NotificationBuilder builder;
    private final NotificationManager notificationManager;
    /**
     * Changes persist between posts: after showInstalledNotification hides the progress bar and
     * button, showDownloadingNotification and onProgress show them again but
     * showPausedNotification does not, and no method restores the original title.
     */
    private RemoteViews remoteViews;
    private String appName;
    private int progress = -1;
    /**
     * Time of the last onProgress post; starting at 0 makes the first call post.
     */
    private long lastUpdateTime = 0;
    /**
     * Minimum gap in milliseconds between onProgress posts.
     */
    private long updateInterval = 100;

    public DownloadNotification(Context context, DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
        builder = new NotificationUtils.NotificationBuilder(context);
        notificationManager = NotificationUtils.createNotificationManager(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.klevin_download_notification_v2);
        String time = TimeUtils.formatTime(downloadTask.getCreateTime());
        // The ext map must be non-null and hold appName and appIconUrl as Strings.
        Map attr = downloadTask.getExtMap();
        appName = (String) attr.get("appName");
        String icon = (String) attr.get("appIconUrl");
        Bitmap bitmap = BitmapLoader.loadBitmap(icon);
        remoteViews.setTextViewText(R.id.tv_task_begin_time, time);
        remoteViews.setTextViewText(R.id.klevin_notify_title, "正在下载 " + appName);
        remoteViews.setImageViewBitmap(R.id.klevin_notify_icon, bitmap);
        // The bar starts at 1 of 100 until the first progress post.
        remoteViews.setProgressBar(R.id.notify_download_progress, 100, 1, false);
        ARMLog.d("KLEVINSDK_downloadApk", context.getString(R.string.klevin_init_apknotification,
                new Object[]{appName, attr.get("appIconUrl"), downloadTask.getFileName(), downloadTask.getPkgName()}));
    }


    /**
     * Broadcast to the notification receiver carrying url, file name and the task id under the key
     * "type". The task id as request code keeps tasks apart and the differing action keeps it
     * apart from the restart intent; FLAG_ONE_SHOT lets it fire once, and it is requested again on
     * each post.
     */
    private PendingIntent createPauseIntent() {
        Intent intent = new Intent(KlevinManager2.getInstance().getContext(), NotificationBroadcastReceiver.class);
        intent.setAction("notification_pause");
        intent.putExtra("url", downloadTask.getUrl());
        intent.putExtra("fileName", downloadTask.getFileName());
        intent.putExtra("type", downloadTask.getTaskId());
        return PendingIntent.getBroadcast(KlevinManager2.getInstance().getContext(),
                downloadTask.getTaskId(),
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Identical to the pause intent except for the action, which is all the receiver can tell them
     * apart by.
     */
    private PendingIntent createRestartIntent() {
        Intent intent = new Intent(KlevinManager2.getInstance().getContext(), NotificationBroadcastReceiver.class);
        intent.setAction("notification_restart");
        intent.putExtra("url", downloadTask.getUrl());
        intent.putExtra("fileName", downloadTask.getFileName());
        intent.putExtra("type", downloadTask.getTaskId());
        return PendingIntent.getBroadcast(KlevinManager2.getInstance().getContext(),
                downloadTask.getTaskId(),
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Request code 0 is shared by all tasks; with FLAG_UPDATE_CURRENT a matching pending intent
     * already held is reused with its extras replaced.
     */
    private PendingIntent createActivityIntent(Intent intent) {
        return PendingIntent.getActivity(KlevinManager2.getInstance().getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * FLAG_CANCEL_CURRENT drops any earlier pending intent for this task's request code, so the
     * dialog always receives the current url, file name, task id and app name.
     */
    private PendingIntent createDeleteIntent() {
        Intent intent = new Intent(KlevinManager2.getInstance().getContext(), AlertDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setAction("notification_delete");
        intent.putExtra("url", downloadTask.getUrl());
        intent.putExtra("fileName", downloadTask.getFileName());
        intent.putExtra("taskId", downloadTask.getTaskId());
        intent.putExtra("appName", appName);
        return PendingIntent.getActivity(KlevinManager2.getInstance().getContext(), downloadTask.getTaskId(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void showDownloadingNotification() {
        // Bytes still to fetch, divided by the speed below: e.g. 6,000,000 remaining at a speed of
        // 1,500,000 gives 4, truncated toward zero by the int cast.
        long needTime = downloadTask.getSize() - downloadTask.getDownloadSize();
        String timeToFinish = "--分--秒";
        // A zero speed keeps the placeholder text and avoids dividing by zero.
        if (downloadTask.getSpeed() != 0) {
            timeToFinish = TimeUtils.formatDuration((int) ((float) needTime / downloadTask.getSpeed()));
        }
        remoteViews.setTextViewText(R.id.klevin_notify_message, KlevinManager2.getInstance().getContext().getString(R.string.klevin_notification_message, new Object[]{
                FormatUtils.formatPercent(downloadTask.getDownloadSize(), downloadTask.getSize()), FormatUtils.formatFileSize(downloadTask.getSpeed()), timeToFinish}));
        remoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTask.getProgress(), false);
        remoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_notification_pause_icon);
        remoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, createPauseIntent());
        remoteViews.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);

        Notification notification = builder.setSmallIcon(R.mipmap.klevin_notification_small_icon)
                .setContent(remoteViews)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(createDeleteIntent())
                .setVibrate(new long[]{0}) // 静音。
                .setSound(null)
                .build();


        notificationManager.notify(downloadTask.getTaskId(), notification);
        // Resetting to 100 lets the next onProgress post quickly; onProgress widens it again once
        // a speed is known.
        updateInterval = 100;
    }

    public void onProgress(long curBytes, long totalBytes) {
        // Calls within updateInterval of the previous post do nothing.
        if (System.currentTimeMillis() - lastUpdateTime > updateInterval) {
            lastUpdateTime = System.currentTimeMillis();
            long needTime = downloadTask.getSize() - downloadTask.getDownloadSize();
            String timeToFinish = "--分--秒";
            if (downloadTask.getSpeed() != 0) {
                timeToFinish = TimeUtils.formatDuration((int) ((float) needTime / downloadTask.getSpeed()));
                // With a non-zero speed the interval becomes 5000 and stays there until
                // showDownloadingNotification resets it; while speed is 0, posts may come every
                // 100 ms.
                updateInterval = 5000;
            }
            remoteViews.setTextViewText(R.id.klevin_notify_message, KlevinManager2.getInstance().getContext().getString(R.string.klevin_notification_message, new Object[]{
                    FormatUtils.formatPercent(downloadTask.getDownloadSize(), downloadTask.getSize()), FormatUtils.formatFileSize(downloadTask.getSpeed()), timeToFinish}));
            remoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTask.getProgress(), false);
            remoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_notification_pause_icon);
            remoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, createPauseIntent());
            remoteViews.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);

            Notification notification = builder.setSmallIcon(R.mipmap.klevin_notification_small_icon)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(createDeleteIntent())
                    .setVibrate(new long[]{0}) // 静音。
                    .setSound(null)
                    .build();


            notificationManager.notify(downloadTask.getTaskId(), notification);
        }
    }

    public void showPausedNotification() {
        // Swaps the button to the restart icon and intent; view visibility is left as it was, so
        // the progress bar and button show only if a downloading post made them visible.
        remoteViews.setTextViewText(R.id.klevin_notify_message, KlevinManager2.getInstance().getContext().getString(R.string.klevin_notification_pause_message, new Object[]{FormatUtils.formatPercent(downloadTask.getDownloadSize(), downloadTask.getSize())}));
        remoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTask.getProgress(), false);
        remoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, createRestartIntent());
        remoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_notification_restart_icon);
        Notification notification = builder.setSmallIcon(R.mipmap.klevin_notification_small_icon)
                .setContent(remoteViews)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(createDeleteIntent())
                .setVibrate(new long[]{0}) // 静音。
                .setSound(null)
                .build();


        notificationManager.notify(downloadTask.getTaskId(), notification);
    }

    public void showInstalledNotification() {
        // Install intent for the file at saveDir/fileName; a null intent leaves the current
        // notification unchanged.
        Intent intent = KlevinManager2.getInstance().getInstallIntent(downloadTask.getSaveDir() + "/" + downloadTask.getFileName());
        if (intent == null) {
            return;
        }
        List list = KlevinManager2.getInstance().getContext().getPackageManager().queryIntentActivities(intent, 0);
        // Posts only when some activity can handle the install intent; otherwise the progress
        // notification stays as it was.
        if (list.size() > 0) {
            remoteViews.setTextViewText(R.id.klevin_notify_title, "已完成下载 " + appName);
            remoteViews.setTextViewText(R.id.klevin_notify_message, "点击立刻安装");
            remoteViews.setViewVisibility(R.id.notify_download_progress, View.GONE);
            remoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.GONE);
            // Still marked ongoing, and the body click now launches the install intent instead of
            // the dialog.
            Notification notification = builder.setSmallIcon(R.mipmap.klevin_notification_small_icon)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(-1)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(createActivityIntent(intent))
                    .build();
            notificationManager.notify(downloadTask.getTaskId(), notification);
        }
    }
}
