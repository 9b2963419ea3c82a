/*
 * Builds the single task for a one-thread download, resuming from the file's already downloaded
 * length when that offset lies inside the file. buildTasks returns at most one SingleDownloadTask,
 * and an empty list when there is no FileInfo.
 */
package com.tencent.klevin.download.strategy;

import com.tencent.klevin.core.download.DownloadConfig;
import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.core.download.FileInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;
import com.tencent.klevin.core.download.impl.SingleDownloadTask;
import com.tencent.klevin.download.task.DownloadTask;
import com.tencent.klevin.download.task.DownloadTask.DownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单线程下载策略
 */
public class SingleStrategy extends BaseStrategy {

    public SingleStrategy(DownloadInfo info, ThreadInfoCache cache,
                          DownloadListener callbacks, FileInfo fileInfo, DownloadConfig config) {
        super(info, cache, callbacks, fileInfo, config);
    }


    public List<DownloadTask> buildTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        if (fileInfo == null) {
            return tasks;
        }
        // 继续下载逻辑
        long startLocation = fileInfo.getDownloadedLength();
        // Resume happens only when 0 < offset < totalLength. For example, 500 of 1000 bytes
        // resumes at byte 500, while an offset of 0, or one at or past 1000, starts over from 0.
        if (startLocation != 0 && startLocation < totalLength) {
            ThreadInfo threadInfo = buildThreadInfo(startLocation, totalLength);
            tasks.add(new SingleDownloadTask(downloadInfo, threadInfoCache, threadInfo, listener));
            DownloadLog.debug(
                    TAG, " SingleDownloadTask offset :" + startLocation);
            return tasks;
        }

        // fileInfo is non-null here, so buildThreadInfo returns a range and the log below can read
        // its URL.
        ThreadInfo threadInfo = buildThreadInfo(0, totalLength);
        tasks.add(new SingleDownloadTask(downloadInfo, threadInfoCache, threadInfo, listener));
        DownloadLog.debug(
                TAG, " SingleDownloadTask info url: " + threadInfo.getUrl() + ", length: " + totalLength);
        return tasks;
    }
}
