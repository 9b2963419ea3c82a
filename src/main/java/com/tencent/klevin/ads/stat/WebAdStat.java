/*
 * Records four SystemClock.elapsedRealtime marks around a web ad's WebView creation and page load,
 * and derives three durations from them. The durations hold only when the marks are recorded in
 * the order create start, create end, render start, render end.
 */
package com.tencent.klevin.ads.stat;

import android.os.SystemClock;

/**
 * Timing of a web ad's render: creating its WebView, and loading its page until it finished.
 */
public class WebAdStat {
    private long createStart;
    private long createEnd;
    private long renderStart;
    private long renderEnd;

    public void recordCreateStart() {
        createStart = SystemClock.elapsedRealtime();
    }

    public void recordCreateEnd() {
        createEnd = SystemClock.elapsedRealtime();
    }

    public void recordRenderStart() {
        renderStart = SystemClock.elapsedRealtime();
    }

    public void recordRenderEnd() {
        renderEnd = SystemClock.elapsedRealtime();
    }

    /** Creating the WebView, ms. */
    public long getCreateDuration() {
        // Clamped at 0, so a missing or out-of-order mark never gives a negative duration. For
        // example, a start of 1000 with no end recorded (0) gives max(0, -1000) = 0.
        return Math.max(0, createEnd - createStart);
    }

    /** From the start of the page's load until it finished, ms. */
    public long getRenderDuration() {
        return Math.max(0, renderEnd - renderStart);
    }

    /** From the start of the WebView's creation until the page finished, ms. */
    public long getTotalRenderDuration() {
        return Math.max(0, renderEnd - createStart);
    }
}
