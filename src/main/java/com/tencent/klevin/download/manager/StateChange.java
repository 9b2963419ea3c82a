/*
 * Immutable record of a status change. Besides the status it carries an error or a pause reason,
 * never both, and the unused one is null; toString prints all three for logs.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;

class StateChange {

    public final DownloadStatus status;
    public final DownloadError error;
    public final PauseReason cancelReason;

    public StateChange(DownloadStatus status, DownloadError error) {
        this.status = status;
        this.error = error;
        this.cancelReason = null;
    }

    public StateChange(DownloadStatus status, PauseReason cancelReason) {
        this.status = status;
        this.cancelReason = cancelReason;
        this.error = null;
    }

    /**
     * For plain transitions that carry neither an error nor a pause reason.
     */
    public StateChange(DownloadStatus status) {
        this.status = status;
        this.error = null;
        this.cancelReason = null;
    }

    @Override
    public String toString() {
        return "status=" + status + ", error=" + error + ", cancelReason=" + cancelReason;
    }

}
