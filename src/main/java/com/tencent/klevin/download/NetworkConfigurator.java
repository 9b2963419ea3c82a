/*
 * Retry policy for a single download that adapts its timeouts and retry limit to the measured
 * download speed. recordWritten and recordConnectTime supply the byte count, the start of the
 * measuring window and the last connect time. Each canRetry call first turns these into a speed
 * level, updates the timeouts and the limit, and clears the window, then compares the retry count
 * with the limit. getRetryDelay is what advances the retry count, so canRetry sees how many delays
 * have been handed out so far.
 */
package com.tencent.klevin.download;

import android.os.SystemClock;

import com.tencent.klevin.download.manager.RetryPolicy;
import com.tencent.klevin.download.util.DownloadLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重试次数、重试间隔、连接超时时间和读超时时间的控制类。
 * 根据已下载字节数和耗时估算网速，按网速等级调整超时时间和最大重试次数。
 * 每次重试的等待时间依次从retryDelays中取值，超出数组长度后固定为2s。
 */
class NetworkConfigurator implements RetryPolicy {
    private static final int[] retryDelays = new int[]{2000, 2000, 4000, 3000, 4000, 2000, 2000, 3000, 4000};
    private AtomicInteger retryCount = new AtomicInteger(0);
    private long bytesDownloaded = 0L;
    private long startTime = 0L;
    private long connectTime = 0L;
    private int connTimeout = 10000;
    private int readTimeout = 15000;
    private int maxRetryTimes = 5;

    private void resetStats() {
        this.bytesDownloaded = 0L;
        this.startTime = 0L;
        this.connectTime = 0L;
    }

    private void adjustConfig() {
        long endTime = SystemClock.elapsedRealtime();
        long intervalTime;
        int maxTries;
        int connTimeout;
        int readTimeout;
        SpeedLevel level;
        // If no bytes were recorded since the last reset (startTime still 0) or no time has
        // passed, the settings stay unchanged, which also avoids a division by zero.
        if (this.startTime <= 0L || (intervalTime = endTime - this.startTime) <= 0L) {
            DownloadLog.debug("KLEVIN_DOWN::Configurator", "[IGNORE_START_EVALUATE]");
            return;
        }

        // Example: 300000 bytes in 2000 ms gives 150000 B/s, which is below 153600 (150 * 1024),
        // so the level is LOW: up to 10 retries, a 30000 ms read timeout and a connect timeout of
        // twice the last connect time.
        long bytesPerSecond = (long) ((float) this.bytesDownloaded / (float) intervalTime * 1000.0F);
        if (bytesPerSecond < 153600L) {
            level = SpeedLevel.LOW;
            maxTries = 10;
            connTimeout = (int) ((float) this.connectTime * 2.0F);
            readTimeout = 30000;
        } else if (bytesPerSecond < 563200L) {
            level = SpeedLevel.MEDIUM;
            maxTries = 10;
            connTimeout = (int) ((float) this.connectTime * 1.5F);
            readTimeout = 20000;
        } else if (bytesPerSecond < 2097152L) {
            level = SpeedLevel.HIGH;
            maxTries = 5;
            connTimeout = (int) ((float) this.connectTime * 1.2F);
            readTimeout = 20000;
        } else {
            level = SpeedLevel.EXCELLENT;
            maxTries = 5;
            connTimeout = (int) this.connectTime;
            readTimeout = 15000;
        }

        // The retry limit only ever goes up, so a fast stretch after a slow one keeps the higher
        // limit, while the read timeout follows the latest level.
        this.maxRetryTimes = Math.max(this.maxRetryTimes, maxTries);
        // The connect timeout is clamped to 10000..30000 ms; a 3000 ms connect at LOW gives 6000,
        // which is raised to 10000.
        this.connTimeout = Math.min(Math.max(10000, connTimeout), 30000);
        this.readTimeout = readTimeout;
        DownloadLog.debug("KLEVIN_DOWN::Configurator", "[UPDATE_CONFIGURATOR] usedTime=[" + intervalTime + "],speed=[" + bytesPerSecond + "],conn_time=[" + this.connectTime + "],downloading_bytes=[" + this.bytesDownloaded + "],level=[" + level + "],maxRetryTimes=[" + this.maxRetryTimes + "],readTimeout=[" + this.readTimeout + "],connTimeout=[" + this.connTimeout + "]");
        // Clearing the window makes the next evaluation measure only bytes written after this one.
        this.resetStats();
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return this.connTimeout;
    }

    @Override
    public boolean canRetry() {
        this.adjustConfig();
        return this.retryCount.get() < this.maxRetryTimes;
    }

    @Override
    public int getRetryDelay() {
        int count;
        // The count is incremented before it is used as an index, so the first delay is
        // retryDelays[1] = 2000, the eighth is retryDelays[8] = 4000, and the ninth and later are
        // 2000.
        return (count = this.retryCount.incrementAndGet()) >= retryDelays.length ? 2000 : retryDelays[count];
    }

    @Override
    public int getRetryCount() {
        return this.retryCount.get();
    }

    @Override
    public void recordWritten(long sizeInBytes) {
        this.bytesDownloaded += sizeInBytes;
        // The first write after a reset starts the timing window.
        if (this.startTime == 0L) {
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void recordConnectTime(long connTime) {
        this.connectTime = connTime;
    }

    enum SpeedLevel {
        LOW,
        MEDIUM,
        HIGH,
        EXCELLENT,
        UNKNOWN
    }
}
