package com.tencent.klevin.videocache;

import android.content.Context;

import java.io.File;

/**
 * The video cache service the SDK init starts through the router, with the directory the cached
 * videos go to.
 */
public interface VideoCacheService {
    void init(Context context, File cacheDir);
}
