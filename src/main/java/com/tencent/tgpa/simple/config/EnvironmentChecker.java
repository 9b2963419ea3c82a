/*
 * Writes diagnostic log lines about the context, the platform level, the package and the internet
 * permission.
 */
package com.tencent.tgpa.simple.config;

import android.Manifest;
import android.os.Build;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.tgpa.simple.util.AppContextHolder;
import com.tencent.tgpa.simple.util.PermissionChecker;

/**
 * Logs what TGPA runs on; changes nothing.
 */
public class EnvironmentChecker {

    public void check() {
        // Without a context the package lookups below cannot run, so it warns and stops.
        if (AppContextHolder.getAppContext() == null) {
            ARMLog.w("TGPA", "no app context, ple init tgpa with a context!");
            return;
        }
        ARMLog.i("TGPA", "sdk int: " + Build.VERSION.SDK_INT + ", app: "
                + AppContextHolder.getPackageName() + " " + AppContextHolder.getVersionName());
        // Only warns; check returns normally either way.
        if (PermissionChecker.isPermissionDenied(Manifest.permission.INTERNET)) {
            ARMLog.w("TGPA", "INTERNET permission denied, event report will fail.");
        }
    }
}
