package com.tencent.klevin.download.apkdownloader;

/**
 * Download and install lifecycle states reported with each task.
 */
public enum DownloadStatus {
    /**
     * 默认状态
     */
    NONE,
    /**
     * 创建下载任务
     */
    CREATE,
    /**
     * 等待下载入队
     */
    WAITING,
    /**
     * 下载开始
     */
    START,
    /**
     * 下载中
     */
    PROGRESS,
    /**
     * 下载暂停
     */
    PAUSE,
    /**
     * 下载完成
     */
    COMPLETE,
    /**
     * 下载删除
     */
    DELETE,
    /**
     * 下载失败
     */
    FAILED,
    /**
     * 重新下载
     */
    RESTART,
    /**
     * 开始安装
     */
    INSTALL,
    /**
     * 安装完成
     */
    INSTALLED;

    /**
     * The engines store a task's state by ordinal; an unknown ordinal gives NONE.
     */
    public static DownloadStatus fromOrdinal(int ordinal) {
        DownloadStatus[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
    }
}
