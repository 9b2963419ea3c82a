/*
 * Callback that receives the DownloadTask for each posted download event.
 */
package com.tencent.klevin.download.apkdownloader;

public interface DownloadListener {
    void onDownloadEvent(DownloadTask downloadTask);
}
