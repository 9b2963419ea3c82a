/*
 * Accumulates byte counts under its own lock and derives an average rate, timed from the first
 * addBytes after a reset.
 */
package com.tencent.klevin.download.util;

import android.os.SystemClock;

/**
 * Bytes per second since the last reset.
 */
public class SpeedCounter {
    private long bytes;
    private long startTime;

    public synchronized void addBytes(long count) {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        bytes += count;
    }

    /**
     * 0 until some time has passed since the first bytes.
     */
    public synchronized long getSpeed() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // For example, 250000 bytes over 500 ms gives 250000 * 1000 / 500 = 500000 bytes per
        // second; integer division drops any fraction.
        return startTime == 0 || elapsed <= 0 ? 0 : bytes * 1000 / elapsed;
    }

    public synchronized void reset() {
        bytes = 0;
        startTime = 0;
    }
}
