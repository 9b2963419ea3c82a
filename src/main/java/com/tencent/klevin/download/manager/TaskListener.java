package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.PauseReason;

/**
 * Task Listener
 */
interface TaskListener {

    /**
     * Gives the listener control over which thread runs the given work; the task callbacks below
     * report a state change of the passed task.
     */
    void post(Runnable runnable);

    /**
     * 任务已经添加
     *
     * @param task 任务
     */
    void onTaskStart(DownloadTask task);

    /**
     * 任务已暂停
     *
     * @param task 任务
     */
    void onTaskPause(DownloadTask task);

    /**
     * 任务已删除
     *
     * @param task 任务
     */
    void onTaskRemove(DownloadTask task);

    /**
     * 任务已完成
     *
     * @param task    任务
     * @param success true:完成；false:失败
     */
    void onTaskFinish(DownloadTask task, boolean success);

    /**
     * 任务发生错误
     */
    void onTaskError(DownloadTask task, PauseReason reason);
}
