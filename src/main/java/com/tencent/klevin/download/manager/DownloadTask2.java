/*
 * Contract for a runnable download worker known by an id: it is wired with a slice factory and
 * progress and completion listeners, run, then stopped with a pause reason or destroyed, and
 * exposes debug text and statistics.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.core.net.Connection.Response;
import com.tencent.klevin.download.core.range.Range;

public interface DownloadTask2 extends Runnable{
    void stop(PauseReason reason);

    void setSliceFactory(SliceFactory factory);

    void setCompletionListener(CompletionListener listener);

    void setProgressListener(ProgressListener listener);

    int getId();

    void destroy();

    StringBuffer getDebugInfo();

    WorkerStatistics getRecord();

    /**
     * Turns a worker's response and URL into the Range it works on.
     */
    public interface SliceFactory {
        Range onDetectResult(DownloadTask2 task, Response response, String url);
    }

    interface ProgressListener {
        /**
         * onProgress reports the bytes a worker just wrote; onSliceAdded reports the range that
         * worker now holds.
         */
        void onProgress(int workerId, long size);

        void onSliceAdded(int workerId, Range slice);
    }

    /**
     * Receives a worker's end state by worker id, or the task and its error on failure.
     */
    interface CompletionListener {
        void onSliceResult(int workerId, StateChange result);

        void onSliceError(DownloadTask2 task, DownloadError err);
    }
}
