package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.core.DownloadError;
import com.tencent.klevin.download.core.PauseReason;
import com.tencent.klevin.download.core.net.Response;
import com.tencent.klevin.download.core.range.Range;

/**
 * Extends Runnable, so the download itself runs wherever run() is called; pause() and the
 * listeners act on that run.
 */
public interface DownloadTask2 extends Runnable{
    void setListener(ProgressListener listener);

    void setSliceFactory(SliceFactory factory);

    void setCompletionListener(CompletionListener listener);

    void setProgressListener(PauseReason listener);

    int getStatus();

    void pause();

    StringBuffer getDebugInfo();

    WorkerStatistics getRecord();

    /**
     * Decides the byte range a response covers for the given url and task.
     */
    public interface SliceFactory {
        Range createRange(DownloadTask2 task, Response response, String url);
    }

    interface ProgressListener {
        /**
         * count and current report progress; onRangeUpdate reports the range now held at a given
         * slice position.
         */
        void onProgress(int count, long current);

        void onRangeUpdate(int position, Range range);
    }

    interface CompletionListener {
        void onStatusChanged(int status, StateChange changes);

        void onError(DownloadTask2 task, DownloadError err);
    }
}
