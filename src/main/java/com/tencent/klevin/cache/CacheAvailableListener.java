/*
 * Receives the cache file, its URL and the available percentage as caching progresses.
 */
package com.tencent.klevin.cache;

import java.io.File;

public interface CacheAvailableListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
