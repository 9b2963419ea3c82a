/*
 * Every method has an empty body, so a subclass overrides only the events it needs. Progress
 * reports the bytes received so far, the expected total, and the current speed in bytes per
 * second.
 */
package com.tencent.klevin.report.download;

import com.tencent.klevin.download.DownloadError;

/**
 * What a material download tells its caller, on the download engine's callback thread. A callback
 * given for a key that is already downloading is told with isPendingTaskCalled true.
 */
public abstract class DownloadCallback {

    public void onStarted() {
    }

    public void onCompleted(boolean isPendingTaskCalled) {
    }

    public void onFailed(DownloadError error, boolean isPendingTaskCalled) {
    }

    public void onProgress(long soFar, long total, int bytesPerSecond) {
    }
}
