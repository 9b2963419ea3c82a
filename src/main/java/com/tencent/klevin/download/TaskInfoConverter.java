/*
 * Converts in three directions: request to task, id and URL to a builder that stored fields then
 * fill in, and task to a DownloadTaskInfo snapshot.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.download.db.TaskChangeListener;

/**
 * Makes tasks from requests and table rows, and the snapshots listeners get from tasks.
 */
public interface TaskInfoConverter {
    DownloadTask createTask(Context context, TaskChangeListener listener, int id, DownloadRequest request);

    DownloadTask.Builder createBuilder(TaskChangeListener listener, int id, String url);

    DownloadTaskInfo convert(DownloadTask task);
}
