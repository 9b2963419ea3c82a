/*
 * A pass-through interceptor: every task comes back unchanged whatever its priority, so the
 * database stores and loads exactly what it is handed.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.interceptor.Interceptor;

/**
 * The interceptor the manager hands to the database: tasks of every kind are stored and used as
 * they were built.
 */
class StorageHelper implements Interceptor {
    @Override
    public DownloadTask intercept(DownloadPriority taskPriority, DownloadTask requestTask) {
        return requestTask;
    }
}
