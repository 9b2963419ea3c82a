package com.tencent.klevin.download;

import com.tencent.klevin.download.apkdownloader.DownloadStatus;

/**
 * Hands each state change of a task to the download listeners.
 */
public interface CallbackDispatcher {
    void dispatch(DownloadStatus status, DownloadTask task);

    void addListener(DownloadListener2 listener);

    void removeListener(DownloadListener2 listener);
}
