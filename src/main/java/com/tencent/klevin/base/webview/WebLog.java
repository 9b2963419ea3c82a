/*
 * A static front for the web layer's logger that drops every line while no logger is set.
 */
package com.tencent.klevin.base.webview;

/**
 * The web layer's log: lines go to the logger the SDK init set, and nowhere before that.
 */
public final class WebLog {
    private static volatile IWebLogger logger;

    private WebLog() {
    }

    public static void setLogger(IWebLogger webLogger) {
        logger = webLogger;
    }

    public static void d(String tag, String msg) {
        // The field is read once into a local, so a setLogger(null) on another thread between the
        // check and the call cannot cause a NullPointerException.
        IWebLogger l = logger;
        if (l != null) {
            l.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        IWebLogger l = logger;
        if (l != null) {
            l.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        IWebLogger l = logger;
        if (l != null) {
            l.e(tag, msg, throwable);
        }
    }
}
