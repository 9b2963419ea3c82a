/*
 * Defines a runnable task that can be cancelled, with a listener for the connection phase:
 * connecting, failure with a DownloadError, a bare error, and the file being ready with its name
 * and size.
 */
package com.tencent.klevin.download.task;

import com.tencent.klevin.download.DownloadError;

public interface CancelableTask extends Runnable {
    void cancel();

    interface ConnectListener {
        void onFailed(DownloadError error);

        void onFileReady(String fileName, long fileSize, boolean isParseConfig);

        void onError();

        void onConnecting();
    }
}
