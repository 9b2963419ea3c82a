/*
 * Bundles configuration limits and shared collaborators behind one interface, so download code
 * reads them from a single object built at setup instead of from the raw config. The shown
 * implementation returns the same instances each time, except for connections and retry policies,
 * which it creates on every call.
 */
package com.tencent.klevin.download.api;

import com.tencent.klevin.download.core.dns.DnsResolver;
import com.tencent.klevin.download.manager.RetryPolicy;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.manager.WorkerListener;
import com.tencent.klevin.download.core.net.Connection;
import com.tencent.klevin.download.core.net.NetworkMonitor;
import com.tencent.klevin.download.core.store.DownloadHook;
import com.tencent.klevin.download.core.store.DownloadRecordStore;

public interface DownloadContext {

    int getMaxRunningTasks();

    int getMaxRetries();

    boolean isDebugMode();

    DownloadRecordStore getDownloadRecordStore();

    DownloadHook getDownloadHook();

    TaskExecutor getThreadPolicy();

    WorkerListener getEventDispatcher();

    NetworkMonitor getFileHelper();

    Connection getHttpClient();

    DnsResolver getDownloadPipeline();

    RetryPolicy newConfigurator();

}
