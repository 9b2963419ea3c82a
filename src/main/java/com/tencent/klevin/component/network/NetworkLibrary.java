/*
 * Keeps the config from init in a static field and creates each request's call on the provider's
 * client, logging the request first.
 */
package com.tencent.klevin.component.network;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The SDK's network library: started once by the SDK init with its config, it sends requests
 * through the client its provider gives and logs through its logger.
 */
public final class NetworkLibrary {
    /**
     * Volatile, so a config set by init on one thread is seen by callers on others.
     */
    private static volatile NetworkLibConfig config;

    private NetworkLibrary() {
    }

    public static void init(Context context, NetworkLibConfig libConfig) {
        config = libConfig;
        log("NetworkLibrary initialised");
    }

    public static Call newCall(Request request) {
        NetworkLibConfig c = config;
        // Fails at once, before logging, when init has not run or its config gave no provider.
        if (c == null || c.getProvider() == null) {
            throw new IllegalStateException("NetworkLibrary.init has not run");
        }
        log("request " + request.url());
        return c.getProvider().getClient().newCall(request);
    }

    private static void log(String message) {
        NetworkLibConfig c = config;
        // Without a logger, log lines are dropped.
        if (c != null && c.getLogger() != null) {
            c.getLogger().d("KLEVINSDK_network", message);
        }
    }
}
