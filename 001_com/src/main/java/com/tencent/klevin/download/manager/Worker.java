package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.core.DownloadError;
import com.tencent.klevin.download.core.PauseReason;

public interface Worker {

    DownloadTask getSlice();

    void destroy2();

    void stop(PauseReason reason);

    void cancel();

    void setListener(Listener listener);


    interface Listener {
        void onStopped(Worker worker, DownloadTask task, PauseReason reason);

        void onComplete(Worker worker, DownloadTask task);

        void onError(Worker worker, DownloadTask task, DownloadError error);
    }
}
