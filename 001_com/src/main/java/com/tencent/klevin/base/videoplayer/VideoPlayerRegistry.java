package com.tencent.klevin.base.videoplayer;

import android.content.Context;
import android.view.View;

import com.tencent.klevin.ads.widget.video.VideoAdWidget;

/**
 * Holds the video player widget the SDK init registers; views that play an ad video get their
 * player view from it.
 */
public final class VideoPlayerRegistry {
    private static volatile VideoAdWidget widget;

    private VideoPlayerRegistry() {
    }

    public static void register(VideoAdWidget videoWidget) {
        widget = videoWidget;
    }

    /**
     * A new player view, or null when no widget is registered (the SDK is not initialised).
     */
    public static View createPlayerView(Context context) {
        VideoAdWidget w = widget;
        return w != null ? w.createView(context) : null;
    }
}
