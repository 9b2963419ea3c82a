/*
 * Callback contract for reporting a task's status change and for delivering an error notice to a
 * task-level listener.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;

public interface WorkerListener {
    void notifyError(DownloadListener2 taskListener);

    void onStateChanged(DownloadStatus pause, DownloadTask task);
}
