package com.tencent.klevin.base.log;

import android.annotation.SuppressLint;
import android.util.Log;

public class ARMLog {

    /**
     * When set, every call below goes to this printer (up to sFileLogLevel) and, outside debug
     * mode, not to android.util.Log; when null, output goes to android.util.Log.
     */
    public static IARMLogPrinter sLogPrinter;

    public static void setLogPrinter(IARMLogPrinter printer) {
        sLogPrinter = printer;
    }

    /**
     * In debug mode, lines that go to the printer are printed to android.util.Log as well.
     */
    private static boolean sDebugMode;

    /**
     * Highest level passed to the printer, on the scale of the config's file_log_level: 0 error,
     * 1 warn, 2 info, 3 debug, 4 verbose.
     */
    private static int sFileLogLevel = 4;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * A missing or non-numeric value leaves the level unchanged.
     */
    public static void setFileLogLevel(String level) {
        try {
            sFileLogLevel = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            // keep the current level
        }
    }

    /**
     * A notice for the app developer: always printed, and passed to the printer at any level.
     */
    public static int s(String tag, String msg) {
        if (sLogPrinter != null) {
            sLogPrinter.s(tag, buildMessage(msg));
        }
        return Log.i(tag, buildMessage(msg));
    }

    /**
     * Passes a line to the printer if one is set and the level is within sFileLogLevel. Returns
     * true when the line is done, false when it should also go to android.util.Log.
     */
    private static boolean toPrinter(int level, String tag, String msg, Throwable tr) {
        IARMLogPrinter printer = sLogPrinter;
        if (printer == null) {
            return false;
        }
        if (level <= sFileLogLevel) {
            switch (level) {
                case 4:
                    if (tr == null) printer.v(tag, msg); else printer.v(tag, msg, tr);
                    break;
                case 3:
                    if (tr == null) printer.d(tag, msg); else printer.d(tag, msg, tr);
                    break;
                case 2:
                    if (tr == null) printer.i(tag, msg); else printer.i(tag, msg, tr);
                    break;
                case 1:
                    if (tr == null) printer.w(tag, msg); else printer.w(tag, msg, tr);
                    break;
                default:
                    if (tr == null) printer.e(tag, msg); else printer.e(tag, msg, tr);
                    break;
            }
        }
        return !sDebugMode;
    }

    /**
     * Verbose falls back to Log.d rather than Log.v, so without a printer it logs at debug level.
     */
    public static int v(String tag, String msg) {
        if (toPrinter(4, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (toPrinter(4, tag, buildMessage(msg), tr)) {
            return 0;
        }
        return Log.d(tag, buildMessage(msg), tr);
    }

    public static int d(String tag, String msg) {
        if (toPrinter(3, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (toPrinter(3, tag, buildMessage(msg), tr)) {
            return 0;
        }
        return Log.d(tag, buildMessage(msg), tr);
    }

    public static int i(String tag, String msg) {
        if (toPrinter(2, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.i(tag, buildMessage(msg));
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (toPrinter(2, tag, buildMessage(msg), tr)) {
            return 0;
        }
        return Log.i(tag, buildMessage(msg), tr);
    }

    public static int w(String tag, String msg) {
        if (toPrinter(1, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.w(tag, buildMessage(msg));
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (toPrinter(1, tag, buildMessage(msg), tr)) {
            return 0;
        }
        return Log.w(tag, buildMessage(msg), tr);
    }

    public static int e(String tag, String msg) {
        if (toPrinter(0, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.e(tag, buildMessage(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (toPrinter(0, tag, buildMessage(msg), tr)) {
            return 0;
        }
        return Log.e(tag, buildMessage(msg), tr);
    }

    /**
     * The varargs overloads format first; a call with no extra arguments resolves to the
     * two-argument overload and is never formatted.
     */
    public static int d(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (toPrinter(3, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int i(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (toPrinter(2, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.i(tag, buildMessage(msg));
    }

    public static int w(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (toPrinter(1, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.w(tag, buildMessage(msg));
    }

    public static int e(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (toPrinter(0, tag, buildMessage(msg), null)) {
            return 0;
        }
        return Log.e(tag, buildMessage(msg));
    }

    /**
     * Logs one error line per stack frame under the fixed tag "dumpStack", with only class and
     * method names and no line numbers.
     */
    public static void dumpStack(Throwable t) {
        final String dumpStack = "dumpStack";
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            String msg = stackTraceElement.getClassName()
                    + "." + stackTraceElement.getMethodName() + "()";
            e(dumpStack, "-------" + msg);
        }
    }

    /**
     * A bad format string or mismatched arguments never throws; the exception message, or "null"
     * if it has none, is logged in place of the text.
     */
    public static String format(String msg, Object[] args) {
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    @SuppressLint("DefaultLocale")
    public static String buildMessage(String msg) {
        return msg;
    }
}
