/*
 * A Cache backed by an HTTP source and a disk file. Reads, completion checks, opening and shutdown
 * are passed on to AbstractProxyCache, and the length comes from the source. Progress percentages
 * are forwarded, together with the disk file and URL, whenever a listener is set.
 */
package com.tencent.klevin.cache;

import com.tencent.klevin.base.cache.file.DiskCache;
import com.tencent.klevin.base.log.ARMLog;

public class HttpProxyCache extends AbstractProxyCache implements Cache {

    private static final String TAG = "KLEVIN_VideoCacheProxyCache";

    private final HttpSource source;
    private final DiskCache diskCache;
    private CacheAvailableListener cacheListener;

    public HttpProxyCache(HttpSource source, DiskCache diskCache) {
        super(source, diskCache);
        this.source = source;
        this.diskCache = diskCache;
        // Because open runs in the constructor, a cache from the default factory is already opened
        // before any reader arrives. A CacheException here is only logged, and the object is still
        // returned.
        try {
            open();
        } catch (Exception e) {
            // only CacheException is handled here, anything else propagates
            if (!(e instanceof CacheException)) {
                throw e;
            }
            ARMLog.d(TAG, "open proxy cache failed: " + e.getMessage(), e);
        }
    }

    @Override
    public int read(long position, byte[] buffer, int offset, int length) throws CacheException {
        return super.readCache(position, buffer, offset, length);
    }

    @Override
    public boolean isCompleted() {
        return super.isCacheCompleted();
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public long length() {
        // The length comes from the HTTP source, not from the disk cache.
        return this.source.length();
    }

    @Override
    public void close() {
        super.shutdown();
    }

    @Override
    protected void onProgress(int percent) {
        if (cacheListener != null) {
            cacheListener.onCacheAvailable(diskCache.file, source.getUrl(), percent);
        }
    }
}
