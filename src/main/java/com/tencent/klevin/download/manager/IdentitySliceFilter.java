/*
 * An interceptor that returns every task unchanged, ignoring the priority, so applying it leaves
 * the task as it was.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.core.interceptor.Interceptor;

class IdentitySliceFilter implements Interceptor {


    @Override
    public DownloadTask intercept(DownloadPriority category, DownloadTask task) {
        return task;
    }
}
