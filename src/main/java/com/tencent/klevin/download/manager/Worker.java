/*
 * Contract for a task worker: start it, stop it with a pause reason, or cancel it, and register
 * one listener told of stopping, completion or errors with the task.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;

public interface Worker {

    DownloadTask getTask();

    void start();

    void stop(PauseReason reason);

    void cancel();

    void setListener(Listener listener);


    interface Listener {
        void onStopped(Worker worker, DownloadTask task, PauseReason reason);

        void onComplete(Worker worker, DownloadTask task);

        void onError(Worker worker, DownloadTask task, DownloadError error);
    }
}
