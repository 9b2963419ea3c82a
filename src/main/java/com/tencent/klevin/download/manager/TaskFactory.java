/*
 * Creates download tasks from a request, or builders for a given task id, each wired to a change
 * listener, and converts a task into DownloadTaskInfo.
 */
package com.tencent.klevin.download.manager;

import android.content.Context;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.db.TaskChangeListener;

public interface TaskFactory {

    DownloadTask createTask(Context context, TaskChangeListener recordChangeListener, int taskId, DownloadRequest request);

    DownloadTask.Builder createBuilder(TaskChangeListener recordChangeListener, int taskId, String finalId);

    DownloadTaskInfo convert(DownloadTask task);
}
