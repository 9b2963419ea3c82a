/*
 * Reports whether a streamed video is playing or waiting for data.
 */
package com.tencent.klevin.base.videoplayer;

/**
 * For a video played while it is fetched: whether frames are flowing or the player waits for data.
 */
public interface PlayingCallback {
    void onPlaying();

    void onLoading();
}
