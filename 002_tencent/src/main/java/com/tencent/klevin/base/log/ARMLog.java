package com.tencent.klevin.base.log;

import android.annotation.SuppressLint;
import android.util.Log;

public class ARMLog {

    /**
     * When set, every call below goes to this printer; when null, output goes to android.util.Log.
     */
    public static IARMLogPrinter sLogPrinter;

    public static void setLogPrinter(IARMLogPrinter printer) {
        sLogPrinter = printer;
    }

    /**
     * Verbose falls back to Log.d rather than Log.v, so without a printer it logs at debug level.
     */
    public static int v(String tag, String msg) {
        if (sLogPrinter != null) {
            return sLogPrinter.v(tag, buildMessage(msg));
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (sLogPrinter != null) {
            return sLogPrinter.v(tag, buildMessage(msg), tr);
        }
        return Log.d(tag, buildMessage(msg), tr);
    }

    public static int d(String tag, String msg) {
        if (sLogPrinter != null) {
            return sLogPrinter.d(tag, buildMessage(msg));
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (sLogPrinter != null) {
            return sLogPrinter.d(tag, buildMessage(msg), tr);
        }
        return Log.d(tag, buildMessage(msg), tr);
    }

    public static int i(String tag, String msg) {
        if (sLogPrinter != null) {
            return sLogPrinter.i(tag, buildMessage(msg));
        }
        return Log.i(tag, buildMessage(msg));
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (sLogPrinter != null) {
            return sLogPrinter.i(tag, buildMessage(msg), tr);
        }
        return Log.i(tag, buildMessage(msg), tr);
    }

    public static int w(String tag, String msg) {
        if (sLogPrinter != null) {
            return sLogPrinter.w(tag, buildMessage(msg));
        }
        return Log.w(tag, buildMessage(msg));
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (sLogPrinter != null) {
            return sLogPrinter.w(tag, buildMessage(msg), tr);
        }
        return Log.w(tag, buildMessage(msg), tr);
    }

    public static int e(String tag, String msg) {
        if (sLogPrinter != null) {
            return sLogPrinter.e(tag, buildMessage(msg));
        }
        return Log.e(tag, buildMessage(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (sLogPrinter != null) {
            return sLogPrinter.e(tag, buildMessage(msg), tr);
        }
        return Log.e(tag, buildMessage(msg), tr);
    }

    /**
     * The varargs overloads format first; a call with no extra arguments resolves to the
     * two-argument overload and is never formatted.
     */
    public static int d(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (sLogPrinter != null) {
            return sLogPrinter.d(tag, buildMessage(msg));
        }
        return Log.d(tag, buildMessage(msg));
    }

    public static int i(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (sLogPrinter != null) {
            return sLogPrinter.i(tag, buildMessage(msg));
        }
        return Log.i(tag, buildMessage(msg));
    }

    public static int w(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (sLogPrinter != null) {
            return sLogPrinter.w(tag, buildMessage(msg));
        }
        return Log.w(tag, buildMessage(msg));
    }

    public static int e(String tag, String msg, Object... args) {
        msg = format(msg, args);
        if (sLogPrinter != null) {
            return sLogPrinter.e(tag, buildMessage(msg));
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
