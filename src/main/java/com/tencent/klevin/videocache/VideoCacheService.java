/*
 * Contract for the video cache: callers start it once with a cache directory, then bind each video
 * view to a video URL.
 */
package com.tencent.klevin.videocache;

import android.content.Context;

import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;

import java.io.File;

/**
 * The video cache service the SDK init starts through the router, with the directory the cached
 * videos go to. A video view bound to a URL plays it while it is fetched into the cache.
 */
public interface VideoCacheService {
    void init(Context context, File cacheDir);

    void bindVideoView(KlevinAdTextureVideoView videoView, String url);
}
