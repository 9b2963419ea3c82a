/*
 * Supplies timeouts, retry permission and delay, and records written bytes and connect times.
 */
package com.tencent.klevin.download.manager;

public interface RetryPolicy {

    int getReadTimeout();

    int getConnectTimeout();

    boolean canRetry();

    int getRetryDelay();

    int getRetryCount();

    void recordWritten(long written);

    void recordConnectTime(long elapsed);
}
