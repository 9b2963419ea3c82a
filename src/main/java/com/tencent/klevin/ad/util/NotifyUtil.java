/*
 * Posts a high-priority full-screen notification that says a game download has finished and asks
 * the user to tap to install, which opens a caller-supplied Intent. sendNotificationFullScreen
 * creates the channel, builds the notification with getChannelNotificationQ and posts it through
 * the lazily cached NotificationManager. The channel and the builder share one channel id.
 */
package com.tencent.klevin.ad.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.tencent.klevin.R;

public class NotifyUtil  extends ContextWrapper {
    public static final String TAG = "KLEINSDKNotifyUtil";
    /**
     * Channel id used both to create the channel and by the builder; from Android O on, a
     * notification is shown only if its channel exists.
     */
    public static final String id = "kleinChannel";
    public static final String name = "kleinNotification";
    public NotificationManager manager = null;


    /**
     * Looks up the system service on first use and keeps it in manager for later calls.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public NotifyUtil(Context context) {
        super(context);
    }


    /**
     * Re-creating a channel whose id already exists does not change its importance, so the first
     * call fixes IMPORTANCE_HIGH.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(id,name,NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }


    /**
     * Does nothing below Android O. On newer versions it creates the channel right before posting,
     * so each call works without any earlier setup.
     */
    public void sendNotificationFullScreen(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "sendNotificationFullScreen");
            createNotificationChannel();
            Notification notification = getChannelNotificationQ(intent);
            // Uses fixed id 1, so a later call replaces the earlier notification instead of adding
            // a second one.
            getManager().notify(1, notification);
        }
    }

    /**
     * Cancels every notification this app has posted, not only id 1, and asks the system for the
     * manager rather than using the cached field.
     */
    public void clearAllNotification() {
        NotificationManager ntfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ntfManager.cancelAll();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
     * overwrites its extras with the newest intent. FLAG_IMMUTABLE: from Android S on a
     * PendingIntent must say whether it is mutable.
     */
    public Notification getChannelNotificationQ(Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification once it is tapped; maximum priority plus a
        // full-screen intent lets the system show it prominently.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,id)
                .setSmallIcon(R.mipmap.klevin_notification_small_icon)
                .setContentTitle("游戏下载已完成")
                .setContentText("请点击安装")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setFullScreenIntent(pendingIntent, true);

        return builder.build();
    }
}
