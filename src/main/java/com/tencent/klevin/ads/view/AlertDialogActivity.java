/*
 * Shows a non-cancelable dialog asking whether to cancel an app's download, naming the app from
 * the "appName" extra. Confirming deletes the download identified by "url" and "fileName", then
 * after 300 ms cancels the notification whose ID is the "taskId" extra, dismisses the dialog and
 * finishes. Declining only dismisses the dialog and finishes, leaving the download running.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.klevin.R;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.utils.MainThreadHandler;

public class AlertDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_alertdialog);
        final String appName = getIntent().getStringExtra("appName");
        final String url = getIntent().getStringExtra("url");
        final String fileName = getIntent().getStringExtra("fileName");
        // The "taskId" extra is used as the notification ID; it is -1 when absent.
        final int type = getIntent().getIntExtra("taskId", -1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle("")
                .setMessage(getString(R.string.klevin_apknotification_delete_task, appName))
                .setCancelable(false).setPositiveButton("取消下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        DownloadManager2.getInstance().deleteDownload(url, fileName);
                        // Cancelling the notification and finishing are posted 300 ms after
                        // deleteDownload returns, and they run on the main thread.
                        MainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationManager notificationManager = (NotificationManager)
                                        getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(type);
                                dialog.dismiss();
                                finish();
                            }
                        }, 300L);
                    }
                }).setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
