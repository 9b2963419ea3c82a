/*
 * Warns that mobile data will be used, and starts the download only if the user confirms.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;

/**
 * Off Wi-Fi, asks before the app of the "apkDownloadInfo" extra is downloaded over mobile data.
 */
public class NetworkTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ApkDownloadInfo info = getIntent().getParcelableExtra("apkDownloadInfo");
        // Without the extra there is no app to download, so the activity closes at once.
        if (info == null) {
            finish();
            return;
        }
        // Not cancelable; every exit goes through a button that calls finish.
        new AlertDialog.Builder(this)
                .setMessage("当前为非Wi-Fi网络，下载将消耗流量，是否继续下载？")
                .setCancelable(false)
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls startNewDownload with the same info and closes without
                        // waiting for the task to start.
                        ApkDownloadManager.getInstance().startNewDownload(info);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling downloads nothing and just closes the activity.
                        finish();
                    }
                })
                .show();
    }
}
