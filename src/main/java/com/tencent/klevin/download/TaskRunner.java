/*
 * Drives a single task: start it, pause it with a reason, or destroy it silently. It reports the
 * end through the RunnerListener's complete, pause or failure callback, each of which names the
 * runner and its task.
 */
package com.tencent.klevin.download;

/**
 * Runs one task (DownloadRunner) and tells the scheduler how it ended.
 */
interface TaskRunner {
    void start();

    void pause2(PauseReason reason);

    /**
     * Stops the workers without telling the listener.
     */
    void destroy();

    void setListener(RunnerListener listener);

    DownloadTask getTask();

    interface RunnerListener {
        void onComplete(TaskRunner runner, DownloadTask task);

        void onPause(TaskRunner runner, DownloadTask task, PauseReason reason);

        void onFailed(TaskRunner runner, DownloadTask task, DownloadError error);
    }
}
