/*
 * Keeps the application Context in a static field and derives package, version and
 * external-storage details from it. init must run first, because until then the other methods fall
 * back to null, "0" or an empty string.
 */
package com.tencent.tgpa.simple.util;

import android.content.Context;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.tgpa.simple.state.GlobalState;

import java.io.File;

public class AppContextHolder {
    public static Context appContext = null;

    public static void init(Context context) {
        // Storing the application context instead of the caller's context keeps an Activity from
        // being held by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getPackageName() {
        if (appContext != null) {
            return appContext.getPackageName();
        } else {
            return null;
        }
    }

    public static String getVersionName() {
        String versionName = null;

        if(appContext != null)
        {
            try {
                versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Covers both an unset context and a failed or null lookup, so this method never returns
        // null.
        if (versionName == null) {
            versionName = "0";
        }

        return versionName;
    }

    public static String getExternalFilesPath() {
        if (appContext == null) {
            return "";
        }

        File extPath = appContext.getExternalFilesDir("");
        if (extPath == null) return "";
        return extPath.getPath();
    }

    // A "vmpdebug" marker file in the external files directory turns on debug mode.
    public static void enableDebugIfMarked() {
        // With no context or no external directory, the path becomes the separator plus the marker
        // name, so the marker is looked up at the filesystem root.
        String debugMarkFile = getExternalFilesPath() + File.separator + "vmpdebug";
        if (FileUtils2.pathExists(debugMarkFile)) {
            ARMLog.i("TGPA", "found debug file, use debug mode.");
            GlobalState.setDebugMode(true);
        }
    }
}
