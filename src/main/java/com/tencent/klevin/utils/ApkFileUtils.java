/*
 * Static helpers that read facts about packages through PackageManager. They cover the host app's
 * name, version and manifest meta-data, whether another package is installed, its launcher start,
 * and the package name inside an APK file. Most of them catch failures and return an empty value
 * rather than throw. The foreground check uses the shared lifecycle observer instead of the
 * context.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.klevin.lifecycle.AppLifecycleObserver;

/**
 * Package facts of the host app, of installed apps and of downloaded APK files.
 */
public final class ApkFileUtils {
    private ApkFileUtils() {
    }

    public static String getPackageName(Context context) {
        // A null context yields "" rather than null.
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The host app's versionName; "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        // Any failure, including a null context, lands in the catch and gives "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A meta-data value of the host app's manifest as text (numeric values come back as their
     * digits); null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // String.valueOf turns an Integer value of 42 into "42" and a Boolean into "true".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The package name declared inside an APK file; null when the file is not a readable APK.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        try {
            // A file that is missing or not an APK makes getPackageArchiveInfo return null, which
            // passes through as null.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? null : info.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty input counts as not installed without asking PackageManager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of an installed app; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
            // Android requires a new task when the start comes from a context that is not an
            // Activity, such as the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the host app has a started activity, as counted by the lifecycle observer that SDK
     * init registers on the Application.
     */
    public static boolean isAppForeground(Context context) {
        // The context is not consulted; the answer comes entirely from the shared observer.
        return AppLifecycleObserver.getInstance().isForeground();
    }
}
