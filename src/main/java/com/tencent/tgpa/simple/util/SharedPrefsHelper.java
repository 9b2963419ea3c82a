/*
 * Stores and reads string values in the private "tgpa" shared preferences file through the context
 * held by AppContextHolder.
 */
package com.tencent.tgpa.simple.util;

import android.content.Context;

import com.tencent.klevin.base.log.ARMLog;

public class SharedPrefsHelper {
    public static void saveInfo(String key, String value) {
        // With no context or a null key, the value is dropped and only a warning is logged; apply
        // writes to disk asynchronously.
        if(AppContextHolder.getAppContext() != null && key != null) {
            AppContextHolder.getAppContext()
                    .getSharedPreferences("tgpa", Context.MODE_PRIVATE)
                    .edit().putString(key, value).apply();
        } else {
            ARMLog.w("TGPA", "apply info to tgpa shared pref failed, ple check!");
        }
    }

    public static String loadInfo(String key, String defaultValue) {
        if(AppContextHolder.getAppContext() != null && key != null) {
            return AppContextHolder.getAppContext()
                    .getSharedPreferences("tgpa", Context.MODE_PRIVATE)
                    .getString(key, defaultValue);
        } else {
            // A missing context or null key returns the default, just as an absent key does.
            return defaultValue;
        }
    }
}
