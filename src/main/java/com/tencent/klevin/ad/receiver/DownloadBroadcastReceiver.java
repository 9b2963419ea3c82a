/*
 * Listens for download-complete broadcasts, looks up the finished download in the system
 * DownloadManager by its ID, and hands the downloaded file's local path to KleinManager for
 * installation. onReceive only logs and delegates; performInstall ignores any other intent action
 * and closes the query cursor in every case.
 */
package com.tencent.klevin.ad.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.tencent.klevin.KleinManager;

public class DownloadBroadcastReceiver extends BroadcastReceiver{
    private static final String TAG = "KLEINSDK";

    private void performInstall(Context context, Intent intent) {
        DownloadManager mDownloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            DownloadManager.Query query = new DownloadManager.Query();
            // If the extra is absent, the ID defaults to 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(downloadId);
            Cursor c = mDownloadManager.query(query);

            try {
                // Only the first row is read; an empty result means nothing is installed.
                if (c.moveToFirst()) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (uriString != null) {
                        String filePath = uriString.replace("file://", "");
                        Log.i(TAG, "onReceive performInstall : " + filePath);
                        Toast.makeText(context, "已完成下载，即将安装", Toast.LENGTH_SHORT).show();
                        KleinManager.getInstance().installAPK(filePath);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive download compelete");
        performInstall(context, intent);
    }

}
