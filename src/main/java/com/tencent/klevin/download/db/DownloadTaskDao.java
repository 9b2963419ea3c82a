/*
 * Declares the storage operations for download tasks: finding a task by package name, by URL and
 * path, or by request; listing all or unfinished tasks; and saving, reading and deleting a task's
 * Range segments by task id. Column updates come in through the inherited onColumnChanged.
 */
package com.tencent.klevin.download.db;

import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.DownloadRequest;

import java.util.List;

public interface DownloadTaskDao extends TaskChangeListener {
    DownloadTask findTaskByPkgName(String pkgName);

    DownloadTask findTaskByUrlAndPath(String url, String path);

    DownloadTask findTask(DownloadRequest downloadRequest);

    List<DownloadTask> getAllTasks();

    List<DownloadTask> getUnfinishedTasks();

    void deleteTask(int taskId);

    void saveSegments(int taskId, List<Range> list);

    void saveSegment(int taskId, Range segment);

    List<Range> getSegments(int taskId);

    List<Range> getSegmentsInRange(int taskId, long start, long end);

    void deleteSegments(int taskId);
}
