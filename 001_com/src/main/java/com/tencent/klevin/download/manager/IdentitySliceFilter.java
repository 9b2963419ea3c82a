package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.core.TaskType;
import com.tencent.klevin.download.core.interceptor.Interceptor;

/**
 * Passes every task through unchanged.
 */
class IdentitySliceFilter implements Interceptor {


    @Override
    public DownloadTask intercept(TaskType category, DownloadTask task) {
        return task;
    }
}
