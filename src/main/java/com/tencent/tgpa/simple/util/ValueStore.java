/*
 * Passes string reads and writes by key straight through to SharedPrefsHelper, with the caller's
 * default handed along on reads.
 */
package com.tencent.tgpa.simple.util;

/**
 * Identifiers kept across starts, in the "tgpa" shared preferences.
 */
public class ValueStore {

    public static String getString(String key, String defaultValue) {
        return SharedPrefsHelper.loadInfo(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPrefsHelper.saveInfo(key, value);
    }
}
