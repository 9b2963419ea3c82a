/*
 * Debug, warning and error levels, each taking a tag and a message, with one error form also
 * taking a throwable.
 */
package com.tencent.klevin.component.network;

/**
 * Where the network library's log lines go.
 */
public interface NetworkLogger {
    void d(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable t);
}
