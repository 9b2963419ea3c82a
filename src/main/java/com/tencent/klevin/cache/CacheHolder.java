/*
 * Counts the readers of one URL's cache. Each acquire raises the count and each release lowers it.
 * The release that brings the count to zero or below closes the cache and tells the listener; for
 * ProxyCacheManager, that listener drops the URL's map entries. The list of data sources is kept
 * apart from the count and plays no part in it.
 */
package com.tencent.klevin.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheHolder {

    private final String url;
    private Cache cache;
    private final AtomicInteger refCount = new AtomicInteger(0);
    private HolderListener listener;

    private List<CacheMediaDataSource> dataSources = new CopyOnWriteArrayList<>();

    public CacheHolder(String url, Cache cache, HolderListener listener) {
        this.url = url;
        this.cache = cache;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void addDataSource(CacheMediaDataSource dataSource) {
        // Adding a source that is already in the list does nothing.
        if (!dataSources.contains(dataSource)) {
            dataSources.add(dataSource);
        }
    }

    public void removeDataSource(CacheMediaDataSource dataSource) {
        if (dataSources.contains(dataSource)) {
            dataSources.remove(dataSource);
        }
    }

    public void acquire(CacheMediaDataSource dataSource) {
        refCount.incrementAndGet();
        if (listener != null) {
            listener.onAcquired(this);
        }
    }

    public void release(CacheMediaDataSource dataSource) {
        removeDataSource(dataSource);
        int count = refCount.decrementAndGet();
        // The count is reset to 0 because a release without a matching acquire would push it
        // negative. For example, a count of 0 plus one release gives -1; the cache is closed
        // again, and the count goes back to 0 rather than staying at -1.
        if (count <= 0) {
            closeCache();
            refCount.set(0);
            if (listener != null) {
                listener.onReleased(this);
            }
        }
    }

    private void closeCache() {
        if (cache != null) {
            try {
                cache.close();
            } catch (Exception e) {
                // only CacheException is handled here, anything else propagates
                if (!(e instanceof CacheException)) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
    }

    protected interface HolderListener {

        void onAcquired(CacheHolder holder);

        void onReleased(CacheHolder holder);
    }

}
