/*
 * Single-callback listener: one method carries both state changes and progress, and the task
 * snapshot holds the details.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.apkdownloader.DownloadStatus;

/**
 * Told of every state change and progress step of every task, on the engine's callback thread.
 */
public interface DownloadListener2 {
    void onStateChanged(DownloadStatus state, DownloadTaskInfo task);
}
