/*
 * Creates the notification manager and a thin builder wrapper used by DownloadNotification. On
 * Android O and later both use the same channel id, which createNotificationManager registers as
 * low importance with lights, vibration and sound off and which the builder assigns to each
 * notification; the two literals must stay equal for notifications to appear on that channel. The
 * wrapper's setters forward to one Notification.Builder and return the wrapper for chaining, so
 * values set once carry into later builds.
 */
package com.tencent.klevin.download.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationUtils {

    public static NotificationManager createNotificationManager(Context context) {
        // A null context or unavailable service yields null and no channel is created.
        if (context == null) {
            return null;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "klevinAdCH";
            String channelName = "klevinAdCH";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            // Runs on each call; registering an existing id again does not create a second
            // channel.
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    public static class NotificationBuilder {
        private Notification.Builder builder;

        @SuppressLint("NewApi")
        public NotificationBuilder(Context context) {
            this.builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("klevinAdCH");
            }
        }

        public NotificationBuilder setSmallIcon(int icon) {
            this.builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setContent(RemoteViews content) {
            this.builder.setContent(content);
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            this.builder.setOngoing(ongoing);
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            this.builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
            this.builder.setContentIntent(contentIntent);
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            this.builder.setDefaults(defaults);
            return this;
        }

        @SuppressLint("NewApi")
        public NotificationBuilder setPriority(int pri) {
            this.builder.setPriority(pri);
            return this;
        }

        @SuppressLint("NewApi")
        public NotificationBuilder setSound(Uri sound) {
            this.builder.setSound(sound);
            return this;
        }

        public NotificationBuilder setVibrate(long[] vibratePattern) {
            this.builder.setVibrate(vibratePattern);
            return this;
        }

        @SuppressLint("NewApi")
        public Notification build() {
            try {
                return builder.build();
            } catch (Throwable e) {
                return builder.getNotification();
            }
        }
    }
}
