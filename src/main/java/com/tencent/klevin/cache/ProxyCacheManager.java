/*
 * Shares one Cache and one CacheHolder per URL among the media data sources it creates.
 * createDataSource reuses the URL's cache or builds one from the config's factories. It then links
 * each new data source to the URL's holder through a lifecycle listener and registers the source
 * there. When the holder's last reader closes, onReleased drops both map entries, so the next
 * request for that URL builds a fresh cache and holder.
 */
package com.tencent.klevin.cache;

import com.tencent.klevin.base.cache.file.DiskCache;
import com.tencent.klevin.base.log.ARMLog;

import java.util.HashMap;
import java.util.Map;

public class ProxyCacheManager implements CacheHolder.HolderListener {

    private static final String TAG = "KLEVIN_VideoCacheDataSource";

    private CacheConfig cacheConfig;
    /**
     * Both maps are plain HashMaps. Every access to them runs under this object's lock, either
     * inside createDataSource or in the synchronized remove methods.
     */
    private final Map<String, CacheHolder> holders = new HashMap<>();
    private final Map<String, Cache> caches = new HashMap<>();

    public ProxyCacheManager(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    private Cache getOrCreateCache(String url) {
        Cache cache = findCache(url);
        // A null from the factory is not stored, so the next call for this URL tries to create the
        // cache again. The holder and data source still receive null, and their reads then fail
        // with IOException.
        if (cache == null) {
            cache = createCache(url);
            if (cache != null) {
                caches.put(url, cache);
            }
        }
        return cache;
    }

    private Cache createCache(String url) {
        HttpSource source = new HttpSource(url, cacheConfig.connectionFactory, cacheConfig.headerInjector);
        DiskCache diskCache = new DiskCache(cacheConfig.getCacheFile(url), cacheConfig.evictor);
        return cacheConfig.cacheFactory.create(source, diskCache, cacheConfig);
    }

    private Cache findCache(String url) {
        if (caches.containsKey(url)) {
            return caches.get(url);
        }
        return null;
    }

    private CacheHolder obtainHolder(String url, Cache cache) {
        // An existing holder keeps the cache it was built with; the cache argument is used only
        // when a new holder is made.
        if (holders.containsKey(url)) {
            return holders.get(url);
        }
        CacheHolder holder = new CacheHolder(url, cache, this);
        holders.put(url, holder);
        return holder;
    }

    private synchronized void removeCache(String url) {
        if (caches.containsKey(url)) {
            caches.remove(url);
        }
    }

    private synchronized void removeHolder(String url) {
        if (holders.containsKey(url)) {
            holders.remove(url);
        }
    }

    public synchronized CacheMediaDataSource createDataSource(String url) {
        Cache cache = getOrCreateCache(url);
        CacheHolder holder = obtainHolder(url, cache);
        CacheMediaDataSource mediaDataSource = new CacheMediaDataSource(url, cacheConfig, cache);
        // The listener ties this source's first read and its close to acquire and release on the
        // shared holder. A source that is never read never acquires.
        mediaDataSource.setListener(new HolderCacheListener(mediaDataSource, holder));
        holder.addDataSource(mediaDataSource);
        return mediaDataSource;
    }

    @Override
    public void onAcquired(CacheHolder holder) {

    }

    @Override
    public void onReleased(CacheHolder holder) {
        String url = holder.getUrl();

        ARMLog.d(TAG, "onDataSourceEmpty, close proxy for url: " + url);
        removeCache(url);
        removeHolder(url);
    }

    private static class HolderCacheListener implements Cache.CacheLifecycleListener {

        private CacheMediaDataSource dataSource;
        private CacheHolder holder;

        private HolderCacheListener(CacheMediaDataSource dataSource, CacheHolder holder) {
            this.dataSource = dataSource;
            this.holder = holder;
        }

        @Override
        public void onOpen() {
            if (holder != null) {
                holder.acquire(dataSource);
            }
        }

        @Override
        public void onClose() {
            if (holder != null) {
                holder.release(dataSource);
            }
        }
    }
}
