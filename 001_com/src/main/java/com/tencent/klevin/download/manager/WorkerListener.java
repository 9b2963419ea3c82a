package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.core.TaskListener;
import com.tencent.klevin.download.core.TaskState;

public interface WorkerListener {
    void notifyError(TaskListener taskListener);

    void notifyStatus(TaskState pause, DownloadTask task);
}
