/*
 * Wraps the platform permission check so that null input or a throwing check gives false instead
 * of an exception.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Whether this app (or the calling process) holds the permission; a null context gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        try {
            // Inside a binder call this checks the calling process's permission, otherwise this
            // app's own.
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }
}
