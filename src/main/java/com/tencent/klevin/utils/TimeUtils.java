/*
 * Formats clock times and durations for display.
 */
package com.tencent.klevin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Clock time of a moment, e.g. "09:05".
     */
    public static String formatTime(long timeMillis) {
        // A new SimpleDateFormat on each call, since that class is not thread-safe; it uses the
        // device's default time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A duration in seconds as minutes and seconds, e.g. 125 gives "02分05秒".
     */
    public static String formatDuration(int seconds) {
        // A negative duration shows as zero.
        if (seconds < 0) {
            seconds = 0;
        }
        // Minutes are not capped at 59, so 3725 gives 62分05秒.
        return String.format(Locale.US, "%02d分%02d秒", seconds / 60, seconds % 60);
    }
}
