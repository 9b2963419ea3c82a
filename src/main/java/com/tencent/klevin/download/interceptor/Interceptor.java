/*
 * Single-method hook that takes a download priority and a task and returns a DownloadTask.
 */
package com.tencent.klevin.download.interceptor;

import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadTask;

public interface Interceptor {
    DownloadTask intercept(DownloadPriority taskPriority, DownloadTask requestTask);
}
