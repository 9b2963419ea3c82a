package com.tencent.klevin.base.log;

/**
 * Replaces android.util.Log once installed through ARMLog.setLogPrinter. A printer that does not
 * take throwables gets those lines without them.
 */
public interface IARMLogPrinter {
    void v(String tag, String msg);

    default void v(String tag, String msg, Throwable tr) {
        v(tag, msg);
    }

    void d(String tag, String msg);

    default void d(String tag, String msg, Throwable tr) {
        d(tag, msg);
    }

    void i(String tag, String msg);

    default void i(String tag, String msg, Throwable tr) {
        i(tag, msg);
    }

    void w(String tag, String msg);

    default void w(String tag, String msg, Throwable tr) {
        w(tag, msg);
    }

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    // A notice for the app developer (ARMLog.s).
    void s(String tag, String msg);

}
