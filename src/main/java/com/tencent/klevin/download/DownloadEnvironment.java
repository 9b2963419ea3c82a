/*
 * Holds the settings and helper objects a download needs, built once from a DownloadConfig. The
 * constructor puts a default in place of a null executor, connection factory or DNS resolver, and
 * installs the configured logger globally. The getters then hand out these shared objects, while
 * createHttpRequest and createRetryPolicy make a new object on every call.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.download.DownloadConfig;
import com.tencent.klevin.dns.DefaultDns;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.env.DownloadEnv;
import com.tencent.klevin.download.network.ConnectionFactory;
import com.tencent.klevin.download.network.DefaultConnectionFactory;
import com.tencent.klevin.download.network.HttpRequest;
import com.tencent.klevin.download.network.NetworkMonitor;
import com.tencent.klevin.download.network.NetworkObserver;
import com.tencent.klevin.download.manager.RetryPolicy;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.pool.DefaultTaskPool;
import com.tencent.klevin.download.pool.TaskPool;
import com.tencent.klevin.download.util.DownloadLog;

/**
 * 下载环境的实现，由下载管理器创建，不对外暴露。
 */
class DownloadEnvironment implements DownloadEnv {
    private final int connectTimeout;
    private final int maxRetries;
    private final TaskExecutor scheduler;
    private final ConnectionFactory connector;
    private final DnsResolver storage;
    private final Context context;
    private TaskPool taskPool = new DefaultTaskPool();

    private NetworkObserver networkState;
    DownloadEnvironment(Context context, DownloadConfig params) {
        // A null logger leaves the current global logger as it is.
        if (params.logger != null) {
            DownloadLog.setLogger(params.logger);
        }
        this.connectTimeout = params.connectTimeout;
        this.maxRetries = params.maxRetries;
        this.scheduler = params.executor == null ? DefaultExecutorFactory.getDefaultExecutor() : params.executor;
        this.connector = params.connectionFactory == null ? new DefaultConnectionFactory() : params.connectionFactory;
        // The network monitor is created before the DNS resolver because the default DefaultDns
        // takes it as its argument.
        this.networkState = new NetworkMonitor(context);
        this.storage = params.dnsResolver == null ? new DefaultDns(networkState) : params.dnsResolver;
        this.context = context;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public int getMaxRetries() {
        return this.maxRetries;
    }

    @Override
    public TaskPool getTaskPool() {
        return this.taskPool;
    }

    @Override
    public CallbackDispatcher getCallbackDispatcher() {
        // Every environment returns the same CallDispatcher, so a listener registered through any
        // of them sees every change given to that dispatcher.
        return CallDispatcher.getInstance();
    }

    @Override
    public TaskExecutor getExecutor() {
        return this.scheduler;
    }

    @Override
    public NetworkObserver getNetworkObserver() {
        return this.networkState;
    }

    @Override
    public HttpRequest createHttpRequest() {
        return this.connector.create();
    }

    @Override
    public DnsResolver getDnsResolver() {
        return this.storage;
    }

    @Override
    public RetryPolicy createRetryPolicy() {
        // A new policy on each call, so each caller gets its own retry count, measured speed and
        // timeouts instead of sharing them with others.
        return new NetworkConfigurator();
    }
}
