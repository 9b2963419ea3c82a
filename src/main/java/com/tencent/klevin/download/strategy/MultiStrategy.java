/*
 * Chooses between splitting a download across several threads and running one task, based on file
 * size. Above 1 MiB, buildTasks makes one MultiDownloadTask per range from buildThreadInfos;
 * otherwise it makes a single SingleDownloadTask covering the whole file. All tasks share the same
 * DownloadInfo, cache and listener.
 */
package com.tencent.klevin.download.strategy;

import com.tencent.klevin.core.download.DownloadConfig;
import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.core.download.FileInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;
import com.tencent.klevin.download.task.DownloadTask;
import com.tencent.klevin.download.task.DownloadTask.DownloadListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多线程下载策略
 */
public class MultiStrategy extends BaseStrategy {

    public MultiStrategy(DownloadInfo info, ThreadInfoCache cache,
                         DownloadListener callbacks, FileInfo file, DownloadConfig config) {
        super(info, cache, callbacks, file, config);
    }

    public List<DownloadTask> buildTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        // The threshold is 1024 * 1024 = 1,048,576 bytes, so a file of exactly that size takes the
        // single-task path.
        if (totalLength > 1024 * 1024) {
            // 获取或构造线程信息
            List<ThreadInfo> infos = buildThreadInfos(totalLength);
            // Null comes back when the file info, cache or config is missing; the caller then gets
            // an empty task list.
            if (infos == null || infos.isEmpty()) {
                return tasks;
            }
            DownloadLog.debug(
                    TAG, "Multi threadInfo : " + Arrays.toString(infos.toArray()));
            // The downloaded length is reset to 0 before the tasks are created, whether the ranges
            // are new or come from the cache.
            downloadInfo.setDownloadedLength(0L);

            for (ThreadInfo threadInfo : infos) {
                tasks.add(new com.tencent.klevin.core.download.impl.MultiDownloadTask(
                        downloadInfo, threadInfo, threadInfoCache, listener));
            }
            return tasks;
        } else {
            // 文件较小，只需要1根线程
            ThreadInfo threadInfo = buildThreadInfo(0, totalLength);
            tasks.add(new com.tencent.klevin.core.download.impl.SingleDownloadTask(
                    downloadInfo, threadInfoCache, threadInfo, listener));
            DownloadLog.debug(
                    TAG, "SingleDownloadTask info url: " + (threadInfo == null ? "" : threadInfo.getUrl()));
            DownloadLog.debug(
                    TAG, "SingleDownloadTask info length: " + totalLength);

        }
        return tasks;
    }
}
