/*
 * Shows an app's disclosure details in a dialog, and starts the download only when the user
 * agrees.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;

/**
 * Shows what the law asks to be shown before an app is downloaded (developer, version, update
 * time, permissions and privacy policy) for the "apkDownloadInfo" extra; "下载" goes on to the
 * network check and the download.
 */
public class ComplianceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ApkDownloadInfo info = getIntent().getParcelableExtra("apkDownloadInfo");
        // Without the Parcelable extra there is nothing to show, so the activity closes before any
        // dialog appears.
        if (info == null) {
            finish();
            return;
        }
        // String concatenation prints null for any field the info lacks, so a missing developer
        // reads as 开发者：null.
        String message = "开发者：" + info.getDeveloper()
                + "\n版本：" + info.getAppVersion()
                + "\n更新时间：" + info.getAppUpdatetime()
                + "\n权限说明：" + info.getPermissionDescUrl()
                + "\n隐私协议：" + info.getPrivacyPolicyUrl();
        // Not cancelable, so the activity ends only through a button, and each button calls
        // finish.
        new AlertDialog.Builder(this)
                .setTitle(info.getAppName())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download continues inside the manager; this activity closes without
                        // waiting for it.
                        ApkDownloadManager.getInstance().checkNetworkAndDownload(info);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the activity; no task is created on this path.
                        finish();
                    }
                })
                .show();
    }
}
