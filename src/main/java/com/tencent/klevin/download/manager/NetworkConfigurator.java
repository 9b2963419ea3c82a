/*
 * Retry policy that tunes its own limits to measured throughput. recordWritten and
 * recordConnectTime collect a byte count, a start time and the latest connect time. Each canRetry
 * call turns these into a speed level, which sets the retry ceiling, the connect timeout and the
 * read timeout, and then compares the retry count with the ceiling. getRetryDelay advances the
 * retry count and returns the wait for that attempt.
 */
package com.tencent.klevin.download.manager;

import android.os.SystemClock;

import com.tencent.klevin.download.util.DownloadLog;

import java.util.concurrent.atomic.AtomicInteger;

class NetworkConfigurator implements RetryPolicy {

    private static final int MIN_CONNECTION_TIMEOUT = 10000;
    private static final int MAX_CONNECTION_TIMEOUT = 30000;
    private static final int MIN_RETRY_COUNTER = 5;
    // Delay in ms before each retry, indexed by the retry attempt
    private static final int[] retryDelays = new int[]{2000, 2000, 4000, 3000, 4000, 2000, 2000
            , 3000, 4000};

    enum NetworkLevel {
        LOW, MEDIUM, HIGH, EXCELLENT, UNKNOWN
    }

    /**
     * Retries taken so far; only getRetryDelay raises it, and no shown code resets it.
     */
    private AtomicInteger retryCount = new AtomicInteger();
    /**
     * Bytes since the last evaluation; cleared together with startTime and connectTime after each
     * measurement.
     */
    private long downloadedBytes = 0;
    private long startTime = 0;
    private long connectTime = 0;

    private int readTimeout = 15 * 1000;
    private int connectTimeout = 10 * 1000;
    /**
     * Only grows, because updateConfig keeps the larger of this and the level's ceiling; once it
     * reaches 10, it stays at 10.
     */
    private int maxRetryTimes = 5;

    private void resetCounters() {
        downloadedBytes = 0;
        startTime = 0;
        connectTime = 0;
    }

    // Adjusts retry count and timeouts to the throughput measured since the last evaluation
    private void updateConfig() {
        int currentMaxRetryTime = MIN_RETRY_COUNTER;
        int currentConnTimeout = MIN_CONNECTION_TIMEOUT;
        int currentReadTimeout = readTimeout;
        NetworkLevel networkLevel = NetworkLevel.UNKNOWN;

        long endTime = SystemClock.elapsedRealtime();
        // The update is skipped until a write has set startTime and at least 1 ms has passed, so
        // the speed is never divided by zero and the limits keep their last values.
        if (startTime > 0 && endTime - startTime > 0) {
            long usedTime = endTime - startTime;
            // Example: 307200 bytes in 2000 ms gives 153600 bytes/s, which equals 150 * 1024 and
            // is not below it, so the level is MEDIUM, not LOW.
            long speedPerSec = (long) ((float) downloadedBytes / usedTime * 1000);
            if (speedPerSec < 150 * 1024L) {
                networkLevel = NetworkLevel.LOW;
                currentMaxRetryTime = 10;
                // If no connect time was recorded, this is 0; the clamp below lifts it to at least
                // 10000 ms.
                currentConnTimeout = (int) (connectTime * 2f);
                currentReadTimeout = MAX_CONNECTION_TIMEOUT;
            } else if (speedPerSec < 550 * 1024L) {
                networkLevel = NetworkLevel.MEDIUM;
                currentMaxRetryTime = 10;
                currentConnTimeout = (int) (connectTime * 1.5f);
                currentReadTimeout = 20 * 1000;
            } else if (speedPerSec < 2 * 1024 * 1024L) {
                networkLevel = NetworkLevel.HIGH;
                currentMaxRetryTime = MIN_RETRY_COUNTER;
                currentConnTimeout = (int) (connectTime * 1.2f);
                currentReadTimeout = 20 * 1000;
            } else {
                networkLevel = NetworkLevel.EXCELLENT;
                currentMaxRetryTime = MIN_RETRY_COUNTER;
                currentConnTimeout = (int) connectTime;
                currentReadTimeout = 15 * 1000;
            }
            maxRetryTimes = Math.max(maxRetryTimes, currentMaxRetryTime);
            // Clamped to 10000–30000 ms: a 7000 ms connect on a LOW link gives 14000, while 20000
            // ms would give 40000, which is cut to 30000.
            connectTimeout = Math.min(Math.max(MIN_CONNECTION_TIMEOUT, currentConnTimeout)
                    , MAX_CONNECTION_TIMEOUT);
            readTimeout = currentReadTimeout;
            DownloadLog.info("KLEVINSDK_DOWNLOAD::Configurator", "[UPDATE_CONFIGURATOR] usedTime=["
                    + usedTime + "],speed=[" + speedPerSec + "],conn_time=[" + connectTime
                    + "],downloading_bytes=[" + downloadedBytes + "],level=["
                    + networkLevel + "],maxRetryTimes=[" + maxRetryTimes
                    + "],readTimeout=[" + readTimeout + "],connTimeout=["
                    + connectTimeout + "]");

            // Each evaluation measures only the bytes written since the previous one; startTime
            // restarts on the next write.
            resetCounters();
        } else {
            DownloadLog.info("KLEVINSDK_DOWNLOAD::Configurator", "[IGNORE_START_EVALUATE]");
        }
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public boolean canRetry() {
        updateConfig();
        return retryCount.get() < maxRetryTimes;
    }

    @Override
    public int getRetryDelay() {
        // Increments before indexing: the first call reads retryDelays[1] = 2000 and the third
        // reads 3000; from the ninth call on, count reaches 9 and 2000 is returned.
        int count = retryCount.incrementAndGet();
        if (count >= retryDelays.length) {
            return 2000;
        }
        return retryDelays[count];
    }

    @Override
    public int getRetryCount() {
        return retryCount.get();
    }

    @Override
    public void recordWritten(long bytes) {
        downloadedBytes += bytes;
        // The first write after a reset starts the timing window, and its bytes count toward the
        // next speed.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void recordConnectTime(long time) {
        // Only the latest value is kept; it scales the next connect timeout.
        this.connectTime = time;
    }

}
