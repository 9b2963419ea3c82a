package com.tencent.klevin.download.core.interceptor;

import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadTask;

/**
 * Hook applied to a download task for a given task type; the returned task replaces the one passed
 * in.
 */
public interface Interceptor {

    /**
     * 拦截的实现方法
     *
     * @param type      任务类型
     * @param task      当前处理的任务
     * @return 处理后的任务
     */
    DownloadTask intercept(DownloadPriority type, DownloadTask task);
}
