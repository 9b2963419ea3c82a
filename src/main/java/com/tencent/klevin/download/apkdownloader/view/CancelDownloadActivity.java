/*
 * A dialog-only activity: the only ways out are its two buttons, and both end in finish, so the
 * activity never outlives the choice.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.klevin.R;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.utils.MainThreadHandler;

/**
 * The download notification's content intent: asks whether to cancel the download of "uniqueId";
 * cancelling deletes the task and removes the notification "taskId".
 */
public class CancelDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uniqueId = getIntent().getStringExtra("uniqueId");
        // Without the extra the id is -1, and the later cancel then targets notification -1 rather
        // than failing.
        final int taskId = getIntent().getIntExtra("taskId", -1);
        String appName = getIntent().getStringExtra("appName");
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it and leave an
        // empty activity behind.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.klevin_apknotification_delete_task, appName))
                .setCancelable(false)
                .setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is deleted at once, while the notification and the activity
                        // stay up for the next 300 ms.
                        ApkDownloadManager.getInstance().deleteTask(uniqueId);
                        // Later than the task's last events, which could post the notification
                        // again.
                        MainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                manager.cancel(taskId);
                                // finish runs only after the delay, so the activity closes once
                                // the notification is gone.
                                finish();
                            }
                        }, 300L);
                    }
                })
                .setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing to keep the download leaves the task and its notification as
                        // they are.
                        finish();
                    }
                })
                .show();
    }
}
