/*
 * Probes by name whether a class can be loaded; catching Throwable turns linkage errors into false
 * as well, so a call never crashes.
 */
package com.tencent.klevin.utils;

/**
 * Tells whether an optional library (e.g. a crash reporter) is on the app's class path.
 */
public class ClassUtils {

    public static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
