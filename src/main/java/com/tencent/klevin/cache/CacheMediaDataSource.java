/*
 * Lets an Android media player read a URL through a shared Cache. The first readAt after
 * construction, or after close, sends onOpen to the lifecycle listener. close sends onClose only
 * if such a read has happened. ProxyCacheManager supplies a listener that turns these two calls
 * into CacheHolder acquire and release, so a source counts as a reader from its first read until
 * its close.
 */
package com.tencent.klevin.cache;

import android.annotation.SuppressLint;
import android.media.MediaDataSource;

import com.tencent.klevin.base.log.ARMLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class CacheMediaDataSource extends MediaDataSource {

    private static final String TAG = "KLEVIN_VideoCacheDataSource";

    private final String url;
    private final Cache cache;
    private final List<CacheAvailableListener> listeners = new CopyOnWriteArrayList<>();
    private Cache.CacheLifecycleListener listener;
    /**
     * Becomes true once readAt has sent onOpen and becomes false again on close; it decides
     * whether close sends onClose.
     */
    private volatile boolean prepared = false;

    public CacheMediaDataSource(String url, CacheConfig cacheConfig, Cache cache) {
        this.url = url;
        this.cache = cache;
        // Passes the notifier this source's listener list, which close later empties.
        new CacheAvailabilityNotifier(url, listeners);
    }

    public void setListener(Cache.CacheLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (cache != null) {
            try {
                // While the cache is incomplete, every read reopens it (a failed reader starts
                // again). onOpen fires only once until close resets prepared, so the holder counts
                // this reader once and closes the cache when the last reader closes.
                if (!cache.isCompleted()) {
                    cache.open();
                }
                // The open notification comes before the read, so the holder counts this reader
                // even if the read then fails with a CacheException.
                if (!prepared) {
                    notifyOpen();
                    prepared = true;
                }
                return cache.read(position, buffer, offset, size);
            } catch (CacheException e) {
                e.printStackTrace();
                ARMLog.d(TAG, "read cache failed: " + e.getMessage(), e);
                // The error is rethrown as IOException because readAt may only throw IOException;
                // the CacheException is kept as the cause.
                throw new IOException("read video error: " + e.getMessage(), e);
            }
        } else {
            throw new IOException("read video failed");
        }

    }

    @Override
    public long getSize() throws IOException {
        if (cache != null) {
            try {
                long size = cache.length();
                ARMLog.d(TAG, "get media data source size: " + size);
                return size;
            } catch (Exception e) {
                // only CacheException is handled here, anything else propagates
                if (!(e instanceof CacheException)) {
                    throw e;
                }
                e.printStackTrace();
                ARMLog.d(TAG, "get size failed: " + e.getMessage(), e);
            }
        } else {
            throw new IOException("get video length failed");
        }
        // Reached only after a caught CacheException, so a failed length lookup reports a size of
        // 0 rather than an error.
        return 0;
    }

    @Override
    public void close() throws IOException {
        ARMLog.d(TAG, "close proxy media data source, url: " + url);
        // prepared is reset after onClose, so a later readAt on this same source sends onOpen
        // again and is counted as a new reader.
        listeners.clear();
        if (prepared) {
            notifyClose();
        }
        this.prepared = false;
    }

    public void notifyOpen() {
        if (listener != null) {
            listener.onOpen();
        }
    }

    public void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

}
