/*
 * The logging sink of the web layer, with one method per log level.
 */
package com.tencent.klevin.base.webview;

/**
 * Where the web layer's log lines go; the SDK init sets one that writes to the SDK log.
 */
public interface IWebLogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    /**
     * Logs only the throwable, with no message.
     */
    void w(String tag, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
