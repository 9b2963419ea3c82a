/*
 * Forwards a throwable to LogReporter with fixed tag and level fields, passing its summary text
 * and its full stack trace.
 */
package com.tencent.klevin.utils;

import android.util.Log;

import com.tencent.klevin.report.log.LogReporter;

/**
 * Sends a caught exception to the full-link log as an error entry with its stack trace.
 */
public class ExceptionReporter {

    public static void report(Throwable throwable) {
        // Null input is dropped quietly, so callers need not check first.
        if (throwable == null) {
            return;
        }
        LogReporter.report("Exception", "", "exception", 0, throwable.toString(),
                Log.getStackTraceString(throwable), 0, "", "error", null, 0);
    }
}
