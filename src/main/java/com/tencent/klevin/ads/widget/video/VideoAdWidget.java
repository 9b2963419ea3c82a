package com.tencent.klevin.ads.widget.video;

/**
 * The video player widget of the ad screens, which the later init registers with
 * VideoPlayerRegistry; no code asks it for anything.
 */
public class VideoAdWidget {
}
