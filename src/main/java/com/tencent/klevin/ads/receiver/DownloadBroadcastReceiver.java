/*
 * Reacts to the system download-complete broadcast for a finished APK. It looks the download up in
 * DownloadManager, reads the package name from the local file, reports the download-complete track
 * URLs stored for that package, posts a tappable install notification and starts installation. The
 * report and notification happen only when track data exists for the package, while the install
 * call needs only a readable package name. The notification is built on a pool thread; everything
 * else runs on the receiver's thread inside one try block whose finally closes the cursor.
 */
package com.tencent.klevin.ads.receiver;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.TrackBean;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.notification.NotificationUtils;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.ApkInfoReader;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.ThreadPoolUtil;

/**
 * AD 下载完成广播
 * 上报下载完成，并为下载好的APK发出安装通知
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {

    /**
     * All work is delegated; the receiver keeps no state between broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ARMLog.e("KLEVINSDK", "onReceive download complete");
        handleDownloadComplete(context, intent);
    }

    /**
     * Broadcasts with any other action fall through untouched. A missing download ID falls back to
     * 0, and the query is still issued with it.
     */
    private void handleDownloadComplete(final Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadManager.Query query = new DownloadManager.Query();
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null) {
                    // Only the first row is read, since the query is filtered to a single download
                    // ID; an empty cursor ends processing.
                    if (cursor.moveToFirst()) {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (null != localUri) {
                            final String filePath = localUri.replace("file://", "");
                            ARMLog.e("KLEVINSDK", "onReceive performInstall : " + filePath);
                            String packageName = ApkFileUtils.getApkPackageName(context, filePath);
                            // A null package name means the file could not be read as an APK; then
                            // nothing is reported, shown or installed.
                            if (packageName != null) {
                                Toast.makeText(context, "已完成下载，即将安装", Toast.LENGTH_SHORT).show();
                                // A null bean skips the report and the notification, but not the
                                // install call below.
                                final TrackBean trackBean = ApkInfoReader.readTrackBean(context, packageName);
                                if (trackBean != null) {
                                    ReportManager.getInstance().report(trackBean.getDownloadTrackUrls(), "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
                                    final Intent installIntent = KlevinManager2.getInstance().getInstallIntent(filePath);
                                    if (installIntent != null) {
                                        final NotificationManager notificationManager = NotificationUtils.createNotificationManager(context.getApplicationContext());
                                        // The icon comes from the bean's image URL, so loading it
                                        // and building the notification are moved to the thread
                                        // pool instead of blocking the receiver.
                                        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap bitmap = BitmapLoader.loadBitmap(trackBean.getImageUrl());
                                                int requestCode = 0;
                                                // With request code 0 and FLAG_UPDATE_CURRENT, a
                                                // later completion with an equal install intent
                                                // updates the existing PendingIntent's extras
                                                // instead of adding a new one; FLAG_IMMUTABLE
                                                // satisfies the mutability flag newer Android
                                                // versions require.
                                                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                                RemoteViews contentViews = new RemoteViews(context.getPackageName(),
                                                        R.layout.klevin_download_notification);
                                                // 设置通知的标题、内容和图标
                                                String appName = trackBean.getAppName();
                                                contentViews.setTextViewText(R.id.klevin_notify_title,
                                                        context.getString(R.string.klevin_download_notification_title_prefix) + appName);
                                                contentViews.setTextViewText(R.id.klevin_notify_message,
                                                        context.getString(R.string.klevin_download_notification_message));
                                                contentViews.setImageViewBitmap(R.id.klevin_notify_icon, bitmap);

                                                NotificationUtils.NotificationBuilder builder;
                                                builder = new NotificationUtils.NotificationBuilder(context);
                                                builder.setSmallIcon(17301595)
                                                        .setContent(contentViews)
                                                        .setAutoCancel(true)
                                                        .setOngoing(true)
                                                        .setDefaults(Notification.DEFAULT_ALL)
                                                        .setPriority(Notification.PRIORITY_MAX)
                                                        .setContentIntent(pendingIntent);

                                                // The notification ID is fixed, so a second
                                                // completed download replaces the earlier install
                                                // notification rather than stacking a new one.
                                                notificationManager.notify(2001, builder.build());
                                            }
                                        });
                                    }
                                }
                                // Runs right after scheduling the notification without waiting for
                                // it, and also when no track data was found.
                                KlevinManager2.getInstance().installApk(filePath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the query, APK parsing or reporting is only printed; the cursor
                // is still closed in finally.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
