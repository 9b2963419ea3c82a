/*
 * Asks the package manager whether this app holds a named permission, treating any failure,
 * including an unset context, as denied.
 */
package com.tencent.tgpa.simple.util;

import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * @return true if denied.
     */
    public static boolean isPermissionDenied(String permission) {
        try {
            //申请的权限是否已经授权
            String packageName = AppContextHolder.getAppContext().getPackageName();
            return !(AppContextHolder.getAppContext().getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so errors count as denial.
        return true;
    }
}
