/*
 * Contract for the download engine: start, pause and delete tasks, read snapshots of them, and
 * register listeners for their changes; release is the shut-down call.
 */
package com.tencent.klevin.download;

import java.util.List;

/**
 * The download engine's API. A task is found by URL and file name ("path"); getTaskInfo(String)
 * finds it by package name.
 */
public interface Downloader {
    int startDownload(String url, String path);

    int startDownload(DownloadRequest request);

    void pauseDownload(String url, String path);

    void deleteDownload(String url, String path);

    DownloadTaskInfo getTaskInfo(String url, String path);

    DownloadTaskInfo getTaskInfo(String pkgName);

    /**
     * Returns DownloadTask objects, not the DownloadTaskInfo snapshots the lookups return.
     */
    List<DownloadTask> getAllTasks();

    void addListener(DownloadListener2 listener);

    void removeListener(DownloadListener2 listener);

    void release();
}
