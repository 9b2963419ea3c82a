/*
 * Builds the download context from a TkdDownloaderConfig and an Android Context. It falls back to
 * built-in defaults for the executor, the connection factory and the DNS resolver when the config
 * leaves them null. Limits, hook and debug flag are copied once at construction. The event
 * dispatcher is the process-wide CallbackDispatcher singleton, while getHttpClient and
 * newConfigurator produce a new object on each call.
 */
package com.tencent.klevin.download.manager;

import android.content.Context;

import com.tencent.klevin.download.DefaultExecutorFactory;
import com.tencent.klevin.download.core.TkdDownloaderConfig;
import com.tencent.klevin.download.api.DownloadContext;
import com.tencent.klevin.download.core.dns.DefaultDNS;
import com.tencent.klevin.download.core.dns.DnsResolver;
import com.tencent.klevin.download.core.net.Connection;
import com.tencent.klevin.download.core.net.ConnectionFactory;
import com.tencent.klevin.download.core.net.ConnectivityMonitor;
import com.tencent.klevin.download.core.net.DefaultConnectionFactory;
import com.tencent.klevin.download.core.net.NetworkMonitor;
import com.tencent.klevin.download.core.store.DefaultRecordStore;
import com.tencent.klevin.download.core.store.DownloadHook;
import com.tencent.klevin.download.core.store.DownloadRecordStore;
import com.tencent.klevin.download.util.DownloadLog;

class DownloadContextImpl implements DownloadContext {

    private final int maxRunningTasks;
    private final int maxRetries;
    private final DnsResolver pipeline;
    private final TaskExecutor threadPolicy;
    private final ConnectionFactory httpClient;
    private NetworkMonitor fileHelper;
    private DownloadHook downloadHook;
    private boolean debugMode;
    /**
     * Set only here, to a DefaultRecordStore; the config does not choose the store.
     */
    private DownloadRecordStore downloadRecordStore = new DefaultRecordStore();

    DownloadContextImpl(Context context, TkdDownloaderConfig config) {
        // DownloadLog.setLogger is static, so this affects all download logging; a null logger
        // leaves the current one in place.
        if (config.logger != null) {
            DownloadLog.setLogger(config.logger);
        }
        // Limits are copied as given, with no range checks, so zero or negative values pass
        // through unchanged.
        maxRunningTasks = config.maxRunningTasks;
        maxRetries = config.maxRetries;
        threadPolicy = config.threadPolicy != null ? config.threadPolicy : DefaultExecutorFactory
                .getDefaultExecutor();
        httpClient = config.connectionFactory != null ? config.connectionFactory
                : new DefaultConnectionFactory();
        // The monitor is created before the resolver because the default DNS is built on it; it is
        // created even when the config supplies its own resolver, since getFileHelper still serves
        // it to callers.
        fileHelper = new ConnectivityMonitor(context);
        pipeline = config.dnsResolver != null ? config.dnsResolver : new DefaultDNS(fileHelper);
        downloadHook = config.downloadHook;
        debugMode = config.debugMode;
    }

    @Override
    public int getMaxRunningTasks() {
        return maxRunningTasks;
    }

    @Override
    public int getMaxRetries() {
        return maxRetries;
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public DownloadRecordStore getDownloadRecordStore() {
        return this.downloadRecordStore;
    }

    @Override
    public DownloadHook getDownloadHook() {
        return downloadHook;
    }

    @Override
    public TaskExecutor getThreadPolicy() {
        return threadPolicy;
    }

    @Override
    public WorkerListener getEventDispatcher() {
        // Every context returns the one shared CallbackDispatcher, so all of them share one
        // callback thread and one listener list.
        return CallbackDispatcher.getInstance();
    }

    @Override
    public NetworkMonitor getFileHelper() {
        return fileHelper;
    }

    @Override
    public Connection getHttpClient() {
        // Delegates to the factory on each call; whether instances are shared depends on the
        // factory.
        return httpClient.create();
    }

    @Override
    public DnsResolver getDownloadPipeline() {
        return pipeline;
    }

    @Override
    public RetryPolicy newConfigurator() {
        // A new policy per call, so each caller's retry count, measured speed and timeouts start
        // from their initial values.
        return new NetworkConfigurator();
    }

}
