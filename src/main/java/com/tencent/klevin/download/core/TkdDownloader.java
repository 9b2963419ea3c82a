/*
 * Defines the engine's outward operations: queue a request, pause, delete or look up a task by its
 * unique id, list every task, and register listeners for progress events.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.DownloadTaskInfo;

import java.util.List;

/**
 * The APK download engine's API (manager.DownloadManager). A task is found by its unique id, which
 * is the request's path, or its URL when the request has none.
 */
public interface TkdDownloader {

    /**
     * 0 when the request is queued, else a negative code; the outcome arrives as listener events.
     */
    int startDownload(DownloadRequest request);

    /**
     * Pause and delete take the same unique id that getTaskInfo uses.
     */
    void pauseDownload(String uniqueId);

    void deleteDownload(String uniqueId);

    DownloadTaskInfo getTaskInfo(String uniqueId);

    List<DownloadTaskInfo> getAllTaskInfos();

    void addListener(DownloadListener2 listener);
}
