/*
 * Stores each request's timeout, retry count and priority in SETTINGS, keyed by the Request
 * object, and applies them in APPLY_SETTINGS while the call runs. newCall makes sure the current
 * client carries that interceptor; a call built some other way runs without these settings unless
 * its client already has it.
 */
package com.tencent.klevin.http;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's shared OkHttp client, and the per-request settings OkHttp has no field for: timeout,
 * retry count and priority. They are kept per request (setters run after build) and applied by an
 * interceptor when the call runs.
 */
public final class HttpClient {

    // The SDK init replaces it with its own configured client; newCall adds the interceptor.
    public static volatile OkHttpClient client = new OkHttpClient();

    private static final Map<Request, Settings> SETTINGS =
            Collections.synchronizedMap(new WeakHashMap<Request, Settings>());

    private static final Interceptor APPLY_SETTINGS = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Settings s = SETTINGS.get(chain.call().request());
            if (s == null) {
                return chain.proceed(chain.request());
            }
            // Zero or below keeps the client's own timeouts; e.g. 15 sets connect, read and write
            // to 15 s for this call only.
            if (s.timeoutSeconds > 0) {
                chain = chain.withConnectTimeout(s.timeoutSeconds, TimeUnit.SECONDS)
                        .withReadTimeout(s.timeoutSeconds, TimeUnit.SECONDS)
                        .withWriteTimeout(s.timeoutSeconds, TimeUnit.SECONDS);
            }
            Thread thread = Thread.currentThread();
            int oldPriority = thread.getPriority();
            // Integer halving: 10 gives 5+5 = 10, -3 gives 5-1 = 4, and -10 gives 0, which is
            // raised to MIN_PRIORITY 1.
            if (s.priority != null) {
                // [-10, 10] onto the thread priorities around NORM_PRIORITY
                thread.setPriority(Math.max(Thread.MIN_PRIORITY,
                        Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + s.priority / 2)));
            }
            try {
                // Attempt 0 is the first send, so retryCount 2 means up to three sends; a canceled
                // call is not retried.
                for (int attempt = 0; ; attempt++) {
                    try {
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        if (attempt >= s.retryCount || chain.call().isCanceled()) {
                            throw e;
                        }
                    }
                }
            } finally {
                // Restored even when the last attempt throws, so the thread leaves with its own
                // priority.
                thread.setPriority(oldPriority);
            }
        }
    };

    private static final class Settings {
        int timeoutSeconds;
        int retryCount;
        Integer priority;
    }

    private HttpClient() {
    }

    public static Call newCall(Request request) {
        OkHttpClient c = client;
        // A client swapped in later gets the interceptor on its next call, and storing the copy
        // back spares later calls the rebuild.
        if (!c.interceptors().contains(APPLY_SETTINGS)) {
            c = c.newBuilder().addInterceptor(APPLY_SETTINGS).build();
            client = c;
        }
        return c.newCall(request);
    }

    /** Connect, read and write timeout of this request, in seconds. */
    public static void setTimeout(Request request, int seconds) {
        settings(request).timeoutSeconds = seconds;
    }

    /** How many times the request is sent again after an I/O failure. */
    public static void setRetryCount(Request request, int count) {
        settings(request).retryCount = count;
    }

    static void setPriority(Request request, int priority) {
        settings(request).priority = priority;
    }

    /**
     * Holding the map's own lock makes get-then-put one step, so concurrent setters on one request
     * share a single Settings.
     */
    private static Settings settings(Request request) {
        synchronized (SETTINGS) {
            Settings s = SETTINGS.get(request);
            if (s == null) {
                s = new Settings();
                SETTINGS.put(request, s);
            }
            return s;
        }
    }
}
