/*
 * Holds plain public settings for the download engine, with defaults of two concurrent tasks, five
 * redirects and every switch off.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.core.dns.DnsResolver;
import com.tencent.klevin.download.core.net.ConnectionFactory;
import com.tencent.klevin.download.core.store.DownloadHook;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.util.DownloadLog;

/**
 * Settings of the APK download engine (TkdDownloaderFactory.init). A null logger keeps the
 * installed one; a null executor, connection factory or DNS resolver means the engine's default.
 */
public class TkdDownloaderConfig {
    public DownloadLog logger;
    /**
     * Tasks below HIGH priority that may download at once.
     */
    public int maxRunningTasks = 2;
    /**
     * Redirects one request may follow.
     */
    public int maxRetries = 5;
    public TaskExecutor threadPolicy;
    public ConnectionFactory connectionFactory;
    public DnsResolver dnsResolver;
    public DownloadHook downloadHook;
    /**
     * On: unfinished tasks are loaded and started when the engine starts.
     */
    public boolean debugMode;
    /**
     * Off by default; only the builder or a direct assignment turns it on.
     */
    public boolean autoInstallOnWifi;

    /**
     * The builder covers only the hook, auto-install and logger; the limits, executor, connection
     * factory, resolver and debugMode keep their defaults unless assigned on the built object.
     */
    public static class TkdDownloaderConfigBuilder {
        private final TkdDownloaderConfig config = new TkdDownloaderConfig();

        public TkdDownloaderConfigBuilder setDownloadHook(DownloadHook downloadHook) {
            config.downloadHook = downloadHook;
            return this;
        }

        public TkdDownloaderConfigBuilder setAutoInstallOnWifi(boolean autoInstallOnWifi) {
            config.autoInstallOnWifi = autoInstallOnWifi;
            return this;
        }

        public TkdDownloaderConfigBuilder setLogger(DownloadLog logger) {
            config.logger = logger;
            return this;
        }

        /**
         * build returns the builder's single instance, not a copy, so later setter calls still
         * change a config that was already built.
         */
        public TkdDownloaderConfig build() {
            return config;
        }
    }
}
