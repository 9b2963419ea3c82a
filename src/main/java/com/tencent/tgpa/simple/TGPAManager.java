/*
 * Every init call refreshes the shared context, app id and privacy callback, but only the first
 * starts SdkInitializer, with one Lookup as its sole callback. Lookup records each identifier it
 * receives and passes it to all callbacks registered so far, and it replays past results to
 * callbacks that register later, so each host callback sees every key whenever it joins. init and
 * both Lookup methods are synchronized, which keeps registration and delivery from interleaving.
 */
package com.tencent.tgpa.simple;

import android.content.Context;

import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.deviceid.DeviceIds;
import com.tencent.tgpa.simple.init.SdkInitializer;
import com.tencent.tgpa.simple.util.AppContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TGPA entry: starts the asynchronous identifier collection; results reach the callback.
 */
public class TGPAManager {
    /** The one identifier lookup of the process; null until the first start. */
    private static Lookup lookup;

    /**
     * The short form sets no privacy callback, so it clears one set by an earlier init.
     */
    public static void init(String appId, Context context, Callback callback) {
        InitConfig config = new InitConfig(appId, context);
        config.setCallback(callback);
        init(config);
    }

    public static synchronized void init(InitConfig config) {
        AppContextHolder.init(config.context);
        AppConfig.getInstance().appId = config.appId;
        // Written before the first lookup starts, so the collectors read the host's choice.
        AppConfig.getInstance().privacyDataCallback = config.privacyDataCallback;
        // Each start of the SDK hands in its own callback; only the first start looks up.
        if (lookup == null) {
            lookup = new Lookup();
            // The Lookup is set as callback before initAsync, so no early result can be lost.
            SdkInitializer.getInstance().setCallback(lookup);
            SdkInitializer.getInstance().initAsync();
        }
        // Runs on every init after the lookup has started; results that arrived earlier are
        // replayed to this callback at once.
        lookup.add(config.callback);
    }

    /**
     * The saved OAID, else the one found in this process, else "" ("-13" when OAID is disabled).
     */
    public static String getOAID() {
        return DeviceIds.getOaid();
    }

    /** Hands each result to every callback once; a later callback first gets those found before. */
    private static class Lookup implements Callback {
        /**
         * Insertion-ordered, so replay follows arrival order; a repeated key keeps its first
         * position but takes the newest value.
         */
        private final Map<String, String> found = new LinkedHashMap<>();
        private final List<Callback> callbacks = new ArrayList<>();

        synchronized void add(Callback callback) {
            // A null or already registered callback is skipped, so replay never reaches the same
            // callback twice.
            if (callback == null || callbacks.contains(callback)) {
                return;
            }
            callbacks.add(callback);
            for (Map.Entry<String, String> info : found.entrySet()) {
                callback.getInfo(info.getKey(), info.getValue());
            }
        }

        @Override
        public synchronized void getInfo(String key, String value) {
            found.put(key, value);
            // Delivers under the lock, on the thread that produced the result; a callback that
            // blocks holds up all the others.
            for (Callback callback : callbacks) {
                callback.getInfo(key, value);
            }
        }
    }
}
