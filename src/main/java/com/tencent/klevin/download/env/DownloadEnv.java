/*
 * Interface listing the settings and shared services a download manager exposes to its components.
 * These are the connect timeout, retry count, task pool, callback dispatcher, executor, network
 * observer and DNS resolver, plus factory methods for HTTP requests and retry policies.
 */
package com.tencent.klevin.download.env;

import com.tencent.klevin.download.network.HttpRequest;
import com.tencent.klevin.download.network.NetworkObserver;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.CallbackDispatcher;
import com.tencent.klevin.download.manager.RetryPolicy;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.pool.TaskPool;

/**
 * What the scheduler, runners and workers of one download manager share.
 */
public interface DownloadEnv {
    int getConnectTimeout();

    int getMaxRetries();

    TaskPool getTaskPool();

    CallbackDispatcher getCallbackDispatcher();

    TaskExecutor getExecutor();

    NetworkObserver getNetworkObserver();

    HttpRequest createHttpRequest();

    DnsResolver getDnsResolver();

    RetryPolicy createRetryPolicy();
}
