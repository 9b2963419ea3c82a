/*
 * Gives every caller the same main-looper handler, so runnables posted from any thread run in
 * order on the main thread and can be removed through that handler later.
 */
package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Static helpers over one Handler bound to the main looper. It does not extend Handler: the static
 * post/postDelayed/removeCallbacks would clash with Handler's final instance methods.
 */
public final class MainThreadHandler {
    /**
     * Built when the class loads; the main looper exists in any app process, so the class may
     * first load on any thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    public static Handler getInstance() {
        return HANDLER;
    }

    public static boolean post(Runnable runnable) {
        return HANDLER.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only runnables posted through this handler, matched by identity.
     */
    public static void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }

    /**
     * A null token removes every pending callback and message of the shared handler.
     */
    public static void removeCallbacksAndMessages(Object token) {
        HANDLER.removeCallbacksAndMessages(token);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Running inline keeps the runnable in order with the caller's own code; from another
        // thread the runnable runs later and this call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
