/*
 * Creates a Cache from an HTTP source and a disk cache. DEFAULT ignores the config and returns an
 * HttpProxyCache, which opens itself during construction.
 */
package com.tencent.klevin.cache;

import com.tencent.klevin.base.cache.file.DiskCache;

public interface CacheFactory {
    CacheFactory DEFAULT = new CacheFactory() {
        @Override
        public Cache create(HttpSource source, DiskCache diskCache, CacheConfig config) {
            return new HttpProxyCache(source, diskCache);
        }
    };

    Cache create(HttpSource source, DiskCache diskCache, CacheConfig config);
}
