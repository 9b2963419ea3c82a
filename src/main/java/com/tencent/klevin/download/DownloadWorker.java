package com.tencent.klevin.download;

import com.tencent.klevin.download.network.HttpRequest.HttpResponse;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.manager.WorkerStatistics;

/**
 * Fetches one byte range of a task (or, as the probe, the first response) on the executor thread
 * that runs it, and reports through the three callbacks.
 */
interface DownloadWorker extends Runnable {
    int getId();

    void setCallback(DetectCallback callback);

    void setErrorCallback(ErrorCallback callback);

    void setProgressCallback(ProgressCallback callback);

    /**
     * Stops at once and reports nothing more.
     */
    void cancel();

    /**
     * Stops and reports PAUSE with the reason.
     */
    void pause(PauseReason reason);

    String getTag();

    WorkerStatistics getLogEntry();

    interface DetectCallback {
        /**
         * Decides from the probe response how the task is split; returns the probe's own range,
         * or null when it fetches the whole body (or was removed).
         */
        Range onDetectResult(DownloadWorker worker, HttpResponse response, String downloadUrl);
    }

    interface ErrorCallback {
        /**
         * The server did not answer a range as asked.
         */
        void onSliceError(DownloadWorker worker, DownloadError error);

        void onWorkerResult(int workerId, TaskStatus result);
    }

    interface ProgressCallback {
        void onProgress(int workerId, long bytes);

        /**
         * The range has moved on; the part still to fetch is stored.
         */
        void onSliceAdded(int workerId, Range slice);
    }
}
