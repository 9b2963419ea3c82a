package com.tencent.klevin.base.log;

/**
 * Replaces android.util.Log once installed through ARMLog.setLogPrinter; return values are passed
 * back to ARMLog callers unchanged.
 */
public interface IARMLogPrinter {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

}
