/*
 * Declares what a download manager asks of its dispatcher: arbitrary work plus start, restart,
 * resume, pause, delete and shutdown. A pause carries its PauseReason, which tells a user stop
 * apart from network loss or a pending removal or restart.
 */
package com.tencent.klevin.download;

/**
 * Orders the task operations of a download manager on one thread (DownloadScheduler).
 */
interface TaskDispatcher {
    /**
     * Runs the work on the dispatcher's thread, after the operations queued before it.
     */
    void execute(Runnable runnable);

    void start(DownloadTask task);

    /**
     * Downloads the task again from the first byte.
     */
    void restart(DownloadTask task);

    /**
     * Continues a stopped task; retryImmediately skips the network check.
     */
    void resume(DownloadTask task, boolean retryImmediately);

    void pause(DownloadTask task, PauseReason reason);

    void delete(DownloadTask task);

    void shutdown();
}
