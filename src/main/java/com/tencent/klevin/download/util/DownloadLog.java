/*
 * Combines a replaceable static logger with a per-instance step trace. Static calls read the
 * volatile sLogger and forward to its d, w or e methods. The Throwable forms of log and info
 * append the stack trace as text. The trace side is used by chaining forWorker, begin and add,
 * then reading dump; reset clears the text but not workerId or beginTime.
 */
package com.tencent.klevin.download.util;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.klevin.base.log.ARMLog;

/**
 * The download engines' log. The static methods go to the installed logger, by default an
 * instance of this class, which prints through ARMLog; a download config may plug in a subclass
 * that overrides d/w/e (setLogger). Info and plain log lines go to d, as the logger has no info
 * level. An instance also keeps a worker's trace (forWorker/begin/add), read back with dump().
 */
public class DownloadLog {

    /**
     * Volatile, so a logger set on one thread is seen by threads that log afterwards.
     */
    private static volatile DownloadLog sLogger = new DownloadLog();

    public static void setLogger(DownloadLog logger) {
        sLogger = logger;
    }

    public static void log(String tag, String msg) {
        sLogger.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        // The stack trace is folded into the message because d takes no Throwable, while error
        // passes it separately to e's Throwable overload.
        sLogger.d(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void debug(String tag, String msg) {
        sLogger.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        sLogger.d(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        sLogger.d(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void warn(String tag, String msg) {
        sLogger.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        sLogger.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        sLogger.e(tag, msg, tr);
    }

    public void d(String tag, String msg) {
        ARMLog.d(tag, msg);
    }

    public void w(String tag, String msg) {
        ARMLog.w(tag, msg);
    }

    public void e(String tag, String msg) {
        ARMLog.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        ARMLog.e(tag, msg, tr);
    }

    /**
     * StringBuffer synchronizes each append, but a chained add is several appends, not one atomic
     * step.
     */
    private final StringBuffer trace = new StringBuffer();
    private int workerId;
    private long beginTime;

    public void reset() {
        trace.setLength(0);
    }

    public DownloadLog forWorker(int workerId) {
        this.workerId = workerId;
        return this;
    }

    public DownloadLog begin() {
        beginTime = SystemClock.elapsedRealtime();
        // Each begin appends "W" plus the worker id, giving "W3" after forWorker(3), and restarts
        // the clock used by stamped steps.
        trace.append("W").append(workerId);
        return this;
    }

    /**
     * Appends one step, e.g. "-RETRY(2,1000)"; with stamp, the milliseconds since begin() follow
     * as "@35".
     */
    public DownloadLog add(String step, boolean stamp, Object... args) {
        trace.append(step);
        if (args.length > 0) {
            trace.append('(');
            for (int i = 0; i < args.length; i++) {
                // The first argument gets no leading comma, and with no arguments no parentheses
                // are written, so add("-END", false) appends just "-END".
                trace.append(i == 0 ? "" : ",").append(args[i]);
            }
            trace.append(')');
        }
        if (stamp) {
            // beginTime is 0 before any begin, so a stamp written then shows the whole
            // elapsedRealtime value.
            trace.append('@').append(SystemClock.elapsedRealtime() - beginTime);
        }
        return this;
    }

    public StringBuffer dump() {
        // Returns the live buffer, not a copy, so later add and reset calls change what the caller
        // holds.
        return trace;
    }
}
