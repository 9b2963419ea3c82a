/*
 * Adapts ProxyCacheManager to the service contract. bindVideoView reads the manager that init
 * stores, so init must run first; before it the field is null.
 */
package com.tencent.klevin.videocache;

import android.content.Context;

import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.cache.CacheConfig;
import com.tencent.klevin.cache.ProxyCacheManager;

import java.io.File;

/**
 * The video cache service over ProxyCacheManager: init builds the manager on the directory the SDK
 * init gives, whose data sources feed the video views while they cache.
 */
class VideoCacheServiceImpl implements VideoCacheService {

    /**
     * Volatile so a manager built on one thread is seen by binds on another; each init call
     * replaces the manager.
     */
    private volatile ProxyCacheManager proxyCacheManager;

    @Override
    public void init(Context context, File cacheDir) {
        proxyCacheManager = new ProxyCacheManager(new CacheConfig.Builder(context).setDirectory(cacheDir).build());
    }

    @Override
    public void bindVideoView(KlevinAdTextureVideoView videoView, String url) {
        videoView.setDataSource(proxyCacheManager.createDataSource(url));
    }
}
