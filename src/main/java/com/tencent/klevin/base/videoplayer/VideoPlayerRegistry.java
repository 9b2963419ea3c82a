/*
 * Holds the single video player widget the SDK init registers.
 */
package com.tencent.klevin.base.videoplayer;

import com.tencent.klevin.ads.widget.video.VideoAdWidget;

/**
 * Holds the video player widget the SDK init registers.
 */
public final class VideoPlayerRegistry {
    /**
     * volatile, so a widget registered on one thread is seen by others.
     */
    private static volatile VideoAdWidget widget;

    private VideoPlayerRegistry() {
    }

    public static void register(VideoAdWidget videoWidget) {
        widget = videoWidget;
    }
}
