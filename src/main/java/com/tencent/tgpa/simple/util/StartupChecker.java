/*
 * Logs whether a start is the first by whether a last-start time is stored, then stores the
 * current epoch milliseconds as that time for the next start.
 */
package com.tencent.tgpa.simple.util;

import com.tencent.klevin.base.log.ARMLog;

/**
 * Records the start time of each TGPA start and logs the previous one; never blocks a start.
 */
public class StartupChecker {

    public static void check() {
        String lastStart = ValueStore.getString("LastStartTime", null);
        if (lastStart == null) {
            ARMLog.i("TGPA", "first start of tgpa.");
        } else {
            ARMLog.d("TGPA", "last start of tgpa at: " + lastStart);
        }
        ValueStore.putString("LastStartTime", String.valueOf(System.currentTimeMillis()));
    }
}
