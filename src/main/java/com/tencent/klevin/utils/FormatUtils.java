/*
 * Turns download progress and byte counts into short display text.
 */
package com.tencent.klevin.utils;

import java.util.Locale;

public class FormatUtils {

    /**
     * Share of done in total as a whole percent, e.g. "42%"; "0%" while the total is unknown.
     */
    public static String formatPercent(long done, long total) {
        if (total <= 0 || done <= 0) {
            return "0%";
        }
        // Integer division truncates, so 999 of 1000 gives 99%; the min caps the text at 100% when
        // done exceeds total.
        return Math.min(100, done * 100 / total) + "%";
    }

    /**
     * A byte count as "xKB" below one megabyte, else "x.xMB"; under 1 KB gives "0KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024 * 1024) {
            return Math.max(0, bytes / 1024) + "KB";
        }
        // Locale.US keeps the decimal point a dot; 1572864 bytes gives 1.5MB.
        return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
    }
}
