/*
 * Persistence contract for download tasks and their byte-range slices: tasks are found by request,
 * URL, path or unfinished state and removed by id, while slices are read, saved singly or as a
 * list, and removed per task id.
 */
package com.tencent.klevin.download.database;

import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.db.TaskChangeListener;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.core.range.Range;

import java.util.List;

public interface TaskDao extends TaskChangeListener {
    DownloadTask getTask(DownloadRequest request);

    DownloadTask getTaskByUrl(String url);

    DownloadTask getTaskByPath(String filePath);

    List<DownloadTask> getAllTasks();

    void removeTask(int taskId);

    List<Range> getSlices(int taskId, long fileSize, long threadHoldSize);

    void saveSlices(int taskId, List<Range> slices);

    void saveSlice(int taskId, Range slice);

    void removeSlices(int taskId);

    List<DownloadTask> getUnfinishedTasks();

    List<Range> getAllSlices(int currentTaskId);
}
