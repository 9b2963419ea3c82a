/*
 * Posts each progress report, from any thread, to the main looper. There it passes the report to
 * every listener in the shared list, with the url given at construction rather than the one
 * reported.
 */
package com.tencent.klevin.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.List;

/**
 * Hands a cache's progress to the listeners of its url on the main thread.
 */
public class CacheAvailabilityNotifier extends Handler implements CacheAvailableListener {

    private final String url;
    private final List<CacheAvailableListener> listeners;

    public CacheAvailabilityNotifier(String url, List<CacheAvailableListener> listeners) {
        super(Looper.getMainLooper());
        this.url = url;
        this.listeners = listeners;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Message message = obtainMessage();
        // The percentage rides in arg1 and the file in obj; handleMessage reads both back.
        message.arg1 = percentsAvailable;
        message.obj = cacheFile;
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        for (CacheAvailableListener listener : listeners) {
            listener.onCacheAvailable((File) msg.obj, url, msg.arg1);
        }
    }
}
