/*
 * Supplies the notification manager and a builder for the download notifications.
 * getNotificationManager registers the klevinAdCH channel on Android O and later, and
 * NotificationBuilder tags every notification with that same channel id, so the two ids must
 * match. The builder wraps Notification.Builder and turns calls that older releases lack into
 * no-ops.
 */
package com.tencent.klevin.download.apkdownloader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationHelper {
    /**
     * Returns null when the context is null or the system service is missing; otherwise it creates
     * the channel on each call and then returns the manager.
     */
    public static NotificationManager getNotificationManager(Context context) {
        if (context == null) {
            return null;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "klevinAdCH";
            // Low importance, with lights, vibration and sound turned off for this channel.
            NotificationChannel channel = new NotificationChannel(channelId, "klevinAdCH",
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    /**
     * Each setter returns this for chaining. One instance is reused across posts, so settings from
     * an earlier state remain unless they are overwritten.
     */
    public static class NotificationBuilder {
        private Notification.Builder builder;

        public NotificationBuilder(Context context) {
            builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("klevinAdCH");
            }
        }

        public NotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setContent(RemoteViews contentView) {
            builder.setContent(contentView);
            return this;
        }

        /**
         * Below API 24 this call is ignored, so content must then be set through setContent.
         */
        public NotificationBuilder setCustomContentView(RemoteViews contentView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(contentView);
            }
            return this;
        }

        public NotificationBuilder setCustomBigContentView(RemoteViews contentView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomBigContentView(contentView);
            }
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /**
         * Priority is applied only from API 16.
         */
        public NotificationBuilder setPriority(int priority) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(priority);
            }
            return this;
        }

        public NotificationBuilder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public NotificationBuilder setVibrate(long[] vibrate) {
            builder.setVibrate(vibrate);
            return this;
        }

        /**
         * Uses build() from API 16 and getNotification() below that; if build() throws anything,
         * getNotification() is tried instead.
         */
        public Notification build() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    return builder.build();
                } else {
                    return builder.getNotification();
                }
            } catch (Throwable ignored) {
                return builder.getNotification();
            }
        }
    }
}
