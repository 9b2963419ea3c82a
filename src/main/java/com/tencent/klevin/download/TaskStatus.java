/*
 * Holds a download status in final fields together with either an error or a pause reason; each
 * constructor sets at most one of the two and leaves the other null.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.PauseReason;

/*
 * 任务状态封装，用于封装任务的状态
 */
class TaskStatus {
    public final DownloadStatus status;
    public final DownloadError error;
    /**
     * Set only by the PauseReason constructor, so it is null for every TaskStatus built with an
     * error or with a status alone.
     */
    public final PauseReason cancelReason;

    public TaskStatus(DownloadStatus status, DownloadError error) {
        this.status = status;
        this.error = error;
        this.cancelReason = null;
    }

    public TaskStatus(DownloadStatus status, PauseReason cancelReason) {
        this.status = status;
        this.error = null;
        this.cancelReason = cancelReason;
    }

    public TaskStatus(DownloadStatus status) {
        this.status = status;
        this.error = null;
        this.cancelReason = null;
    }

    @Override
    public String toString() {
        return "status=" + this.status + ", error=" + this.error + ", cancelReason=" + this.cancelReason;
    }
}
