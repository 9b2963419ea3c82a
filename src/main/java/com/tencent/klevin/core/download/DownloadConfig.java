/*
 * Immutable holder of a single setting, the thread count, fixed at construction and read through
 * its getter.
 */
package com.tencent.klevin.core.download;

/**
 * Settings of a strategy download (download.strategy): how many threads share a large file.
 */
public class DownloadConfig {
    private final int threadCount;

    public DownloadConfig(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getThreadCount() {
        return threadCount;
    }
}
