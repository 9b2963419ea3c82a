/*
 * Groups the listener interface the ad video players report to.
 */
package com.tencent.klevin.base.videoplayer;

/**
 * The callback types of the ad video players.
 */
public final class VideoPlayer {

    private VideoPlayer() {
    }

    /**
     * What a player reports about its media, on the main thread.
     */
    public interface MediaPlayerListener {
        /**
         * Paired with onBufferingEnd around each stall while data is fetched.
         */
        void onBufferingStart();

        void onStarted();

        void onPaused();

        void onPrepared();

        void onBufferingEnd();

        void onVideoComplete();

        void onVideoError(int what, int extra);
    }
}
