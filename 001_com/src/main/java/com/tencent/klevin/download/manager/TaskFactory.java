package com.tencent.klevin.download.manager;

import android.content.Context;

import com.tencent.klevin.download.core.DownloadRequest;
import com.tencent.klevin.download.core.TaskInfo;
import com.tencent.klevin.download.database.RecordChangeListener;

public interface TaskFactory {

    /**
     * Builds a new task for a request and ties it to the listener that persists its record changes
     * under taskId.
     */
    DownloadTask createTask(Context context, RecordChangeListener recordChangeListener, int taskId, DownloadRequest request);

    /**
     * Starts a builder for a task to be filled in step by step, keyed by taskId and finalId.
     */
    DownloadTask.DownloadTaskBuilder createTaskBuilder(RecordChangeListener recordChangeListener, int taskId, String finalId);

    TaskInfo getTaskInfo(DownloadTask task);
}
