/*
 * Keeps one process-wide timestamp of the last accepted click, shared by every caller, and
 * measures each new click against it.
 */
package com.tencent.klevin.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within the window of the last accepted one counts as fast.
 */
public class ClickThrottle {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been accepted yet, so the first call always passes;
        // elapsedRealtime is not moved by changes to the wall clock.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
