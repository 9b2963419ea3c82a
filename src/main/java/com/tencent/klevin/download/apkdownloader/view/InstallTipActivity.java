/*
 * Offers to install now or to stop reminding. Both choices look the app up by its unique id, and
 * both close the activity after acting.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadTask;

/**
 * The completed notification's "no more reminders": install the app of "uniqueId" now, or stop
 * reminding, which removes the (ongoing) notification.
 */
public class InstallTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uniqueId = getIntent().getStringExtra("uniqueId");
        String appName = getIntent().getStringExtra("appName");
        // Not cancelable, so only the two buttons close it.
        new AlertDialog.Builder(this)
                .setMessage((appName == null ? "应用" : appName) + "已下载完成，是否立即安装？")
                .setCancelable(false)
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Installing is handed to the manager with this activity as the context,
                        // and then the dialog closes.
                        ApkDownloadManager.getInstance().install(InstallTipActivity.this, uniqueId);
                        finish();
                    }
                })
                .setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task may already be gone; in that case nothing is cancelled and the
                        // activity just closes.
                        DownloadTask task = ApkDownloadManager.getInstance().getTask(uniqueId);
                        if (task != null) {
                            // The public task's priority is its notification id.
                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // cancel removes the notification even when it was posted as ongoing
                            // and cannot be swiped away.
                            manager.cancel(task.priority);
                        }
                        finish();
                    }
                })
                .show();
    }
}
