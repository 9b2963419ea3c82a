/*
 * Reads and writes single values in one private SharedPreferences file, whose name is held in
 * SPTAG. The save methods without the InMain suffix hand the commit to ThreadPoolUtil's
 * four-thread pool and return at once, while the InMain variants commit synchronously on the
 * caller's thread. Getters read synchronously and fall back to "", 0, 0L or false unless a default
 * is passed. Because queued writes run on several threads, two background saves to the same key
 * can finish in either order.
 */
package com.tencent.klevin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Public and mutable. Every method reads it at the moment it opens the file, so a queued
     * background write uses whatever name is set when the task runs.
     */
    public static String SPTAG = "Klevin_file";

    public static void SPSaveString(final Context context, final String key, final String value) {
        // The write is queued rather than run here. The result of commit is ignored, and an
        // exception is only printed.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor edit = null;
                try {
                    edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
                    edit.putString(key, value);
                    // commit writes to disk synchronously, which is why this variant runs on the
                    // pool instead of the caller's thread.
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Performs the same write as SPSaveString, but on the calling thread, so the value is on disk
     * when the method returns.
     */
    public static void SPSaveStringInMain(Context context, String key, String value) {
        SharedPreferences.Editor edit = null;
        try {
            edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
            edit.putString(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String SPGetString(Context context, String key) {
        // Returns "" when the key is missing.
        return SPGetString(context, key, "");
    }

    public static String SPGetString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void SPSaveInt(final Context context, final String key, final int value) {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // This task has no try block, unlike the string, long and boolean savers, so an
                // exception from the editor is not caught inside the task.
                SharedPreferences.Editor edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
                edit.putInt(key, value);
                edit.commit();
            }
        });
    }

    public static void SPSaveIntInMain(Context context, String key, int value) {
        // No exception is caught here, so an exception from getting or committing the editor
        // reaches the caller.
        SharedPreferences.Editor edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int SPGetInt(Context context, String key) {
        return SPGetInt(context, key, 0);
    }

    public static int SPGetInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        // Reading a key that was stored with another type throws ClassCastException rather than
        // returning the default.
        return preferences.getInt(key, defValue);
    }

    public static void SPSaveLong(final Context context, final String key, final long value) {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor edit = null;
                try {
                    edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
                    edit.putLong(key, value);
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static long SPGetLong(Context context, String key) {
        // Returns 0 when the key is missing.
        return SPGetLong(context, key, 0);
    }

    public static long SPGetLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static void SPSaveBool(final Context context, final String key, final boolean value) {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor edit = null;
                try {
                    edit = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE).edit();
                    edit.putBoolean(key, value);
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean SPGetBool(Context context, String key) {
        // Returns false when the key is missing.
        return SPGetBool(context, key, false);
    }

    public static boolean SPGetBool(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }
}
