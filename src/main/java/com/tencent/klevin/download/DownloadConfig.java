/*
 * Plain holder of public, mutable settings with no checks; callers set only what they need, and
 * unset fields keep the defaults below.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.network.ConnectionFactory;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.util.DownloadLog;

/**
 * Settings of the download engine (DownloadManager2.init); a null executor, connection factory or
 * DNS resolver means the default one (DownloadEnvironment).
 */
public class DownloadConfig {
    public DownloadLog logger;
    /**
     * In milliseconds: 10000 is ten seconds.
     */
    public int connectTimeout = 10000;
    public int maxRetries = 5;
    public TaskExecutor executor;
    public ConnectionFactory connectionFactory;
    public DnsResolver dnsResolver;
}
