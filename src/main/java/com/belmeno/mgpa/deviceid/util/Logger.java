/*
 * Routes the library's log messages to an injected LogTool, prefixing each with "DeviceID: ". When
 * no LogTool is set, it writes to android.util.Log under that tag instead.
 */
package com.belmeno.mgpa.deviceid.util;

import android.util.Log;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

public class Logger {

    private static final String TAG = "DeviceID";

    private static IDeviceIDGetter.LogTool logTool = null;
    public static void setLogTool(IDeviceIDGetter.LogTool tool){
        logTool = tool;
    }

    public static void info(String info){
        if (logTool != null){
            logTool.print(String.format("%s: %s", TAG, info));
        }
        else{
            Log.i(TAG, info);
        }
    }
    /**
     * Formats with String.format before dispatch, so the format string must match its arguments;
     * info and error pass their text through unformatted.
     */
    public static void debug(String format, Object... args) {
        String msg = String.format(format, args);
        if (logTool != null){
            logTool.debug(String.format("%s: %s", TAG, msg));
        }
        else{
            Log.d(TAG, msg);
        }
    }

    public static void error(String info){
        if (logTool != null){
            logTool.error(String.format("%s: %s", TAG, info));
        }
        else{
            Log.e(TAG, info);
        }
    }

    /**
     * With a LogTool, the message goes out at debug level and the stack trace is printed to
     * standard error; without one, only the message is logged at error level.
     */
    public static void logException(String msg, Throwable e){
        if (logTool != null){
            logTool.debug(String.format("%s: %s", TAG, msg));
            e.printStackTrace();
        } else {
            Log.e(TAG, msg);
        }
    }
}
