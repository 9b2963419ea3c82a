/*
 * Groups the listener interfaces a native video player calls back on.
 */
package com.tencent.klevin.base.videoplayer;

/**
 * The callback types of KlevinAdTextureVideoView, the web ad's native video player.
 */
public final class PlayerListeners {

    private PlayerListeners() {
    }

    /**
     * The player's state changes, on the main thread.
     */
    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoBuffering();

        void onVideoComplete();

        /**
         * The what and extra codes come from the player's error callback.
         */
        void onVideoError(int what, int extra);
    }

    /**
     * Position and length in ms, every half second while the video plays.
     */
    public interface VideoProgressListener {
        /**
         * Both values are in milliseconds; the duration is the video's full length.
         */
        void onProgress(int position, int duration);
    }

    /**
     * The player's info events (MediaPlayer.MEDIA_INFO_*; 3 is the first frame rendered).
     */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }
}
