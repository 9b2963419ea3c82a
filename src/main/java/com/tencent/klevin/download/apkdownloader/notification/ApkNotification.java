/*
 * Drives one ongoing status-bar notification for an APK download through the downloading,
 * throttled progress, paused, failed and completed states. A large and a small RemoteViews layout
 * are built once in the constructor and kept as shared state. Each show or update method edits
 * them, rebuilds the notification with the same NotificationHelper builder and posts it under the
 * task id, which replaces the previous post. Most button and tap actions are PendingIntents that
 * send broadcasts or open activities carrying the task's uniqueId. On Android S and later the
 * small layout is the collapsed view and the large one the expanded view.
 */
package com.tencent.klevin.download.apkdownloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.klevin.R;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.apkdownloader.view.CancelDownloadActivity;
import com.tencent.klevin.download.apkdownloader.view.InstallTipActivity;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.FormatUtils;
import com.tencent.klevin.utils.TimeUtils;

import java.util.Locale;
import java.util.Map;

/**
 * An instance is tied to one task: the app name, icon and start time in the layouts come from the
 * DownloadTaskInfo given to the constructor, while later calls take fresh progress, speed and id
 * from the info they receive.
 */
public class ApkNotification {
    private String appName;
    private Context context;
    private RemoteViews contentView;
    private RemoteViews smallContentView;
    /**
     * Time of the last post from updateProgress; starting at 0 means the first call always passes
     * the throttle check.
     */
    private long lastUpdateTime = 0;
    /**
     * Minimum gap in milliseconds between posts in updateProgress: 100 until a non-zero speed is
     * seen, then 5000, and set back to 100 by showDownloading.
     */
    private long updateInterval = 100;
    private final NotificationManager notificationManager;
    private final NotificationHelper.NotificationBuilder builder;
    private int smallIconRes;
    /**
     * True only when the task info had an extras map; it chooses the coloured rather than the gray
     * pause and restart icons.
     */
    private boolean appInfoLoaded;

    public ApkNotification(Context context, DownloadTaskInfo info) {
        // Only the application context is stored, so this object keeps no reference to the
        // caller's context.
        this.context = context.getApplicationContext();
        builder = new NotificationHelper.NotificationBuilder(this.context);
        notificationManager = NotificationHelper.getNotificationManager(this.context);
        contentView = new RemoteViews(this.context.getPackageName(),
                R.layout.klevin_apkdownloader_download_notification);
        smallContentView = new RemoteViews(this.context.getPackageName(),
                R.layout.klevin_apkdownloader_download_small_notification);

        String nowTime = TimeUtils.formatTime(System.currentTimeMillis());
        // Without extras, appName stays null and the layouts keep their default icon and title;
        // showCompleted then also skips setting the title.
        Map<String, String> map = info.extras;
        if (map != null) {
            appInfoLoaded = true;
            appName = map.get("appName");
            // The icon is loaded from the appIconUrl extra inside the constructor, and the same
            // Bitmap is set on both layouts.
            Bitmap bitmap = BitmapLoader.loadBitmap(map.get("appIconUrl"));
            contentView.setImageViewBitmap(R.id.klevin_notify_icon, bitmap);
            contentView.setTextViewText(R.id.klevin_notify_title, appName);
            smallContentView.setImageViewBitmap(R.id.klevin_notify_small_icon, bitmap);
            smallContentView.setTextViewText(R.id.klevin_notify_small_title, appName);
        }
        // The in-progress status and the begin time are written only here; later state methods
        // change the status text only on failure or completion.
        contentView.setTextViewText(R.id.tv_task_status, "正在下载");
        contentView.setTextViewText(R.id.tv_task_begin_time, nowTime);
        // 显示进度条
        contentView.setProgressBar(R.id.notify_download_progress, 100, 1, false);

        smallContentView.setTextViewText(R.id.tv_small_task_status, "正在下载");
        smallContentView.setTextViewText(R.id.tv_small_task_begin_time, nowTime);

        // From API 18 on, the SDK's own small icon is used; older releases fall back to the host
        // app's icon.
        smallIconRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?
                R.mipmap.klevin_apkdownloader_notification_small_icon :
                this.context.getApplicationInfo().icon;
    }

    /**
     * Broadcast for the notification_pause action with url and uniqueId. The request code is the
     * task id; the action keeps it distinct from the restart intent with the same code, and
     * FLAG_ONE_SHOT lets it fire only once.
     */
    private PendingIntent buildPauseIntent(DownloadTaskInfo info) {
        Intent intent = new Intent();
        intent.setAction("notification_pause");
        intent.putExtra("url", info.url);
        intent.putExtra("uniqueId", info.uniqueId);

        return PendingIntent.getBroadcast(context, info.id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Counterpart of buildPauseIntent for the notification_restart action, with the same request
     * code, extras and one-shot behaviour.
     */
    private PendingIntent buildRestartIntent(DownloadTaskInfo info) {
        Intent intent = new Intent();
        intent.setAction("notification_restart");
        intent.putExtra("url", info.url);
        intent.putExtra("uniqueId", info.uniqueId);

        return PendingIntent.getBroadcast(context, info.id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens InstallTipActivity from the no-more-reminders view. FLAG_CANCEL_CURRENT drops any
     * earlier PendingIntent with the same request code and an equal intent, so the new extras are
     * used.
     */
    private PendingIntent buildInstallTipIntent(DownloadTaskInfo info) {
        Intent intent = new Intent(context, InstallTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("uniqueId", info.uniqueId);
        intent.putExtra("appName", appName);
        return PendingIntent.getActivity(context, info.id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcast for the notification_install action, used as the tap target of the completed
     * notification.
     */
    private PendingIntent buildInstallIntent(DownloadTaskInfo info) {
        Intent intent = new Intent();
        intent.setAction("notification_install");
        intent.putExtra("url", info.url);
        intent.putExtra("uniqueId", info.uniqueId);
        return PendingIntent.getBroadcast(context, info.id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Tap target of the downloading and paused notification; it opens CancelDownloadActivity with
     * the url, uniqueId, task id and app name.
     */
    private PendingIntent buildCancelIntent(DownloadTaskInfo info) {
        Intent intent = new Intent(context, CancelDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("url", info.url);
        intent.putExtra("uniqueId", info.uniqueId);
        intent.putExtra("taskId", info.id);
        intent.putExtra("appName", appName);
        return PendingIntent.getActivity(context, info.id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the message from a percent prefix, the formatted speed and a remaining-time suffix.
     * Example: size 1000, downloaded 250 and speed 50 give restSize 750, so formatDuration
     * receives 750 / 50 = 15, and that text is appended after the speed.
     */
    private String buildProgressText(DownloadTaskInfo task) {
        String progress = FormatUtils.formatPercent(task.downloadedSize, task.size);
        String progressText;

        // 判断是否已经开始下载
        if ("0%".equals(progress)) {
            // While formatPercent reports 0%, the percent prefix is left out.
            progressText = "";
        } else {
            progressText = "已完成" + progress + "，";
        }

        String leftTimeText = "";
        // Remaining size divided by speed, truncated to int, is what formatDuration receives; it
        // is computed only for a non-zero speed.
        long restSize = task.size - task.downloadedSize;
        if (task.speed != 0) {
            leftTimeText = "，剩余时间" + TimeUtils.formatDuration((int) ((float) restSize / task.speed));
        }

        String speed = FormatUtils.formatFileSize(task.speed);
        // When the formatted speed is exactly 0KB, the remaining-time suffix is dropped even if it
        // was computed.
        if ("0KB".equals(speed)) {
            progressText += ("下载速度" + "0KB");
        } else {
            progressText += ("下载速度" + speed + leftTimeText);
        }
        return progressText;
    }

    /**
     * Same percent prefix as buildProgressText, again skipped at 0%, followed by a prompt to tap
     * the download button on the left to continue.
     */
    private String buildPausedText(DownloadTaskInfo info) {
        String progress = FormatUtils.formatPercent(info.downloadedSize, info.size);
        String pausedText;
        if ("0%".equals(progress)) {
            pausedText = "点击左侧下载按钮继续下载";
        } else {
            pausedText = "已完成" + progress + " ，点击左侧下载按钮继续下载";
        }
        return pausedText;
    }


    /**
     * 显示下载中通知栏
     */
    public void showDownloading(DownloadTaskInfo info) {
        // 显示进度
        contentView.setTextViewText(R.id.klevin_notify_message,
                buildProgressText(info));

        // 参数三 进度 参数四 是否为不明确的进度显示
        contentView.setProgressBar(R.id.notify_download_progress,
                100, info.progress, false);
        // Gray icons mark a task whose extras were missing; the button is wired to pause either
        // way.
        if (appInfoLoaded) {
            contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                    R.mipmap.klevin_apkdownloader_notification_pause_icon);
        } else {
            contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                    R.mipmap.klevin_apkdownloader_notification_pause_gray_icon);
        }

        // 暂停下载
        contentView.setOnClickPendingIntent(R.id.klevin_notify_pause_restart,
                buildPauseIntent(info));

        // Makes the progress bar and button visible again after showFailed or showCompleted hid
        // them, and hides the no-more-reminders view, so the notification can return to the
        // downloading state.
        contentView.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
        contentView.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);
        contentView.setViewVisibility(R.id.tv_no_more_reminders, View.GONE);

        // Ongoing and not auto-cancelled while downloading; it requests no sound and a zero
        // vibration pattern, and a tap opens the cancel screen.
        builder.setSmallIcon(smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(buildCancelIntent(info))
                .setVibrate(new long[]{0})
                .setSound(null);

        // setCustomContentView and setCustomBigContentView are used only from Android S; earlier
        // releases get the large layout alone as content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(smallContentView);
            builder.setCustomBigContentView(contentView);
        } else {
            builder.setContent(contentView);
        }

        // Errors while posting are logged and swallowed, so a progress report does not throw into
        // the caller.
        try {
            notificationManager.notify(info.id, builder.build());
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_" + "apkNotification",
                    "restart:" + e.toString());
        }
        // Resets the throttle so that updateProgress may post again once 100 ms have passed since
        // its last post.
        updateInterval = 100;
    }


    /**
     * Throttled variant of showDownloading; unlike it, it leaves the no-more-reminders view alone.
     * Example: after a post with non-zero speed the interval is 5000, so a call 3000 ms later is
     * skipped and a call 6000 ms later posts.
     */
    public void updateProgress(DownloadTaskInfo info) {
        // The timestamp is taken before the work, so a failed post still counts toward the
        // throttle.
        if (System.currentTimeMillis() - lastUpdateTime > updateInterval) {
            lastUpdateTime = System.currentTimeMillis();
            // A zero speed leaves the interval unchanged, so before any data flows, posts can come
            // every 100 ms.
            if (info.speed != 0) {
                updateInterval = 5000;
            }

            contentView.setTextViewText(R.id.klevin_notify_message,
                    buildProgressText(info));

            contentView.setProgressBar(R.id.notify_download_progress,
                    100, info.progress, false);

            if (appInfoLoaded) {
                contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                        R.mipmap.klevin_apkdownloader_notification_pause_icon);
            } else {
                contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                        R.mipmap.klevin_apkdownloader_notification_pause_gray_icon);
            }

            // 暂停下载
            contentView.setOnClickPendingIntent(R.id.klevin_notify_pause_restart,
                    buildPauseIntent(info));

            contentView.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
            contentView.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);

            builder.setSmallIcon(smallIconRes)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(buildCancelIntent(info))
                    .setVibrate(new long[]{0})
                    .setSound(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(smallContentView);
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setContent(contentView);
            }

            try {
                notificationManager.notify(info.id, builder.build());
            } catch (Exception e) {
                ARMLog.e("KLEVINSDK_" + "apkNotification",
                        "updateProgress:" + e.toString());
            }
        }
    }

    /**
     * 显示暂停通知
     */
    public void showPaused(DownloadTaskInfo info) {
        // The progress bar keeps the last percent and only the button switches to restart;
        // visibility is not changed here.
        contentView.setTextViewText(R.id.klevin_notify_message, buildPausedText(info));
        contentView.setProgressBar(R.id.notify_download_progress,
                100, info.progress, false);

        // 下载暂停时将下载按钮换成开始下载并设置点击开始下载
        contentView.setOnClickPendingIntent(R.id.klevin_notify_pause_restart,
                buildRestartIntent(info));
        if (appInfoLoaded) {
            contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                    R.mipmap.klevin_apkdownloader_notification_restart_icon);
        } else {
            contentView.setImageViewResource(R.id.klevin_notify_pause_restart,
                    R.mipmap.klevin_apkdownloader_notification_restart_gray_icon);
        }

        // Same quiet, ongoing settings as the downloading state, with the cancel screen still as
        // the tap target.
        builder.setSmallIcon(smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(buildCancelIntent(info))
                .setVibrate(new long[]{0})
                .setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(smallContentView);
            builder.setCustomBigContentView(contentView);
        } else {
            builder.setContent(contentView);
        }

        try {
            notificationManager.notify(info.id, builder.build());
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_" + "apkNotification",
                    "pause:" + e.toString());
        }
    }

    /**
     * 显示失败通知
     */
    public void showFailed(String content, DownloadTaskInfo info) {
        if (builder != null) {
            // The caller supplies the message text; the status on both layouts switches to the
            // failed text.
            contentView.setTextViewText(R.id.klevin_notify_message, content);
            contentView.setTextViewText(R.id.tv_task_status, "下载失败");
            smallContentView.setTextViewText(R.id.tv_small_task_status, "下载失败");

            // The progress bar, button and reminder view are hidden; showDownloading makes the
            // first two visible again.
            contentView.setViewVisibility(R.id.notify_download_progress, View.GONE);
            contentView.setViewVisibility(R.id.klevin_notify_pause_restart, View.GONE);
            contentView.setViewVisibility(R.id.tv_no_more_reminders, View.GONE);

            // The tap target is an activity PendingIntent for an empty Intent with request code 0,
            // and DEFAULT_ALL requests the default sound, vibration and lights for this post.
            builder.setSmallIcon(smallIconRes)
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            new Intent(), PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(smallContentView);
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setContent(contentView);
            }

            Notification notification = builder.build();
            // FLAG_AUTO_CANCEL is also set directly on the built notification, so a tap dismisses
            // it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            ARMLog.i("KLEVINSDK_" + "apkNotification",
                    String.format(Locale.CHINA,
                            "Notify:,id=%d\t,appName=%s", info.id, info.uniqueId));

            // This post is outside a try block, so an exception from notify reaches the caller.
            notificationManager.notify(info.id, notification);
        }
    }

    /**
     * 显示完成通知
     */
    public void showCompleted(DownloadTaskInfo info) {
        // The title is refreshed only when an app name came from the extras.
        if (!TextUtils.isEmpty(appName)) {
            contentView.setTextViewText(R.id.klevin_notify_title, appName);
            smallContentView.setTextViewText(R.id.klevin_notify_small_title, appName);
        }
        contentView.setTextViewText(R.id.tv_task_status, "已完成下载");
        smallContentView.setTextViewText(R.id.tv_small_task_status, "已完成下载");

        contentView.setTextViewText(R.id.klevin_notify_message, "点击立刻安装");

        // The progress bar and button are hidden, and the no-more-reminders view is shown and
        // wired to InstallTipActivity.
        contentView.setViewVisibility(R.id.notify_download_progress, View.GONE);
        contentView.setViewVisibility(R.id.klevin_notify_pause_restart, View.GONE);
        contentView.setViewVisibility(R.id.tv_no_more_reminders, View.VISIBLE);
        contentView.setOnClickPendingIntent(R.id.tv_no_more_reminders,
                buildInstallTipIntent(info));
        // A tap on the body sends the install broadcast; autoCancel starts false and is switched
        // on below only from Android R.
        builder.setSmallIcon(smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(buildInstallIntent(info));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(smallContentView);
            builder.setCustomBigContentView(contentView);
        } else {
            builder.setContent(contentView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setAutoCancel(true);
        }

        // Posting errors here are logged rather than thrown.
        Notification notification = builder.build();
        try {
            notificationManager.notify(info.id, notification);
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_" + "apkNotification",
                    "downOver:" + e.toString());
        }
    }
}
