package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.core.net.Connection.Response;
import com.tencent.klevin.download.core.range.Range;

/**
 * Extends Runnable, so the download itself runs wherever run() is called; pause() and the
 * listeners act on that run.
 */
public interface DownloadTask2 extends Runnable{
    void setListener(PauseReason reason);

    void setSliceFactory(SliceFactory factory);

    void setCompletionListener(CompletionListener listener);

    void setProgressListener(ProgressListener listener);

    int getStatus();

    void pause();

    StringBuffer getDebugInfo();

    WorkerStatistics getRecord();

    /**
     * Decides the byte range a response covers for the given url and task.
     */
    public interface SliceFactory {
        Range onDetectResult(DownloadTask2 task, Response response, String url);
    }

    interface ProgressListener {
        /**
         * count and current report progress; onSliceAdded reports the range now held at a given
         * slice position.
         */
        void onProgress(int count, long current);

        void onSliceAdded(int position, Range range);
    }

    interface CompletionListener {
        void onSliceResult(int status, StateChange changes);

        void onSliceError(DownloadTask2 task, DownloadError err);
    }
}
