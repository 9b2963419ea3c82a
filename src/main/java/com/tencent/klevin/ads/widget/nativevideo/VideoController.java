/*
 * Wraps one NativeVideoAdController for an express video ad: the ad's calls become the layer's,
 * and the layer's events become the ad's callbacks. The constructor installs a single player
 * listener on the layer. That listener forwards to whichever PlayStateCallback and
 * MediaPlayerListener are set when an event arrives, so both can be set or replaced later without
 * touching the layer. The other callbacks are adapted when they are set and handed to the layer,
 * and null clears them.
 */
package com.tencent.klevin.ads.widget.nativevideo;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.base.videoplayer.PlayerListeners;

/**
 * An express video ad's hold on its native video layer (the NativeVideoAdController its
 * VideoContainer built): the ad's calls in its own terms, and the layer's events handed to the
 * ad's callbacks.
 */
public class VideoController {
    /**
     * Values for setPlayState; only STATE_PAUSED is tested, by isPaused.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * The view the video sits in: it decides whether the video may start streaming on its own.
     */
    public interface ViewCallback {
        boolean isAutoPlay();
    }

    public interface ControlCallback {
        void onVideoClick();

        /**
         * @param stop the tap was on a playing video
         */
        void onPlayToggle(boolean stop);

        void onRetryClick();
    }

    public interface PlayStateCallback {
        void onStarted();

        void onPaused();
    }

    public interface PlaybackCallback {
        void onProgressUpdate(long position, long duration);
    }

    private final NativeVideoAdController nativeVideo;
    private PlayerListeners.MediaPlayerListener playerListener;
    private PlayStateCallback playStateCallback;
    /**
     * Set by setUserPaused and used up by the next pause(), which resets it to false.
     */
    private boolean userPaused;
    /**
     * Holds only what setPlayState last stored; the player's events never update it.
     */
    private int playState;

    VideoController(NativeVideoAdController nativeVideo) {
        this.nativeVideo = nativeVideo;
        // One listener on the layer serves the play state and the ad's player listener.
        nativeVideo.setPlayerListener(new PlayerListeners.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                if (playerListener != null) {
                    playerListener.onVideoPrepared();
                }
            }

            @Override
            public void onVideoStart() {
                // Start and resume both reach the play state callback as onStarted, before the
                // ad's listener hears the specific event, so that callback can't tell a first
                // start from a resume.
                if (playStateCallback != null) {
                    playStateCallback.onStarted();
                }
                if (playerListener != null) {
                    playerListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                if (playStateCallback != null) {
                    playStateCallback.onPaused();
                }
                if (playerListener != null) {
                    playerListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                // Same mapping as a first start: onStarted, then the ad's own onVideoResume.
                if (playStateCallback != null) {
                    playStateCallback.onStarted();
                }
                if (playerListener != null) {
                    playerListener.onVideoResume();
                }
            }

            @Override
            public void onVideoBuffering() {
                // Buffering, completion and errors reach only the ad's listener; the play state
                // callback is not told of them.
                if (playerListener != null) {
                    playerListener.onVideoBuffering();
                }
            }

            @Override
            public void onVideoComplete() {
                if (playerListener != null) {
                    playerListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                if (playerListener != null) {
                    playerListener.onVideoError(what, extra);
                }
            }
        });
    }

    public boolean isPlaying() {
        return nativeVideo.isPlaying();
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public void setPlayState(int state) {
        playState = state;
    }

    public void setUserPaused(boolean byUser) {
        userPaused = byUser;
    }

    public void pause() {
        // The flag is passed once. A later pause without a new setUserPaused(true) counts as not
        // by the user.
        nativeVideo.pause(userPaused);
        userPaused = false;
    }

    public void resume() {
        nativeVideo.play();
    }

    public boolean isMuted() {
        return !nativeVideo.isSoundEnabled();
    }

    public void setMuted(boolean muted) {
        nativeVideo.setSoundEnabled(!muted);
    }

    /**
     * Streams the video through the video cache before it is downloaded.
     */
    public void setPlayWithDownload(boolean enabled) {
        nativeVideo.setDownloadEnabled(enabled);
    }

    public void setPlayPolicy(int policy) {
        nativeVideo.setPlayPolicy(policy);
    }

    public void setViewCallback(final ViewCallback callback) {
        // The adapter asks the callback every time the layer checks it, so a change in isAutoPlay
        // takes effect without setting it again.
        nativeVideo.setPlayCondition(callback == null ? null : new NativeVideoController.PlayCondition() {
            @Override
            public boolean canPlay() {
                return callback.isAutoPlay();
            }
        });
    }

    public void setPlayStateCallback(PlayStateCallback callback) {
        playStateCallback = callback;
    }

    public void setPlayerListener(PlayerListeners.MediaPlayerListener listener) {
        playerListener = listener;
    }

    public void setPlaybackCallback(final PlaybackCallback callback) {
        nativeVideo.setProgressListener(callback == null ? null : new NativeVideoController.ProgressListener() {
            @Override
            public void onProgressUpdate(int position, int duration) {
                // The layer's int position and duration are widened to long for the ad's callback.
                callback.onProgressUpdate(position, duration);
            }
        });
    }

    public void setControlCallback(final ControlCallback callback) {
        nativeVideo.setClickListener(callback == null ? null : new NativeVideoController.ClickListener() {
            @Override
            public void onAdClick() {
                // A tap on the ad and a tap on the action button both reach the ad as
                // onVideoClick.
                callback.onVideoClick();
            }

            @Override
            public void onActionClick() {
                callback.onVideoClick();
            }

            @Override
            public void onPlayClick(boolean playing) {
                // playing tells whether the video was playing when the play control was tapped,
                // which matches onPlayToggle's stop.
                callback.onPlayToggle(playing);
            }
        });
    }

    /**
     * The downloaded video.
     */
    public void setVideoPath(String path) {
        nativeVideo.onDownloadResult(path);
    }

    public long getCurrentPosition() {
        return nativeVideo.getCurrentPosition();
    }

    public void showError(int code, String message) {
        KlevinVideoControllerView layer = layer();
        // Does nothing when the layer's view holds no KlevinVideoControllerView.
        if (layer != null) {
            layer.showFailedState();
        }
    }

    public void showLoading() {
        KlevinVideoControllerView layer = layer();
        if (layer != null) {
            layer.showLoading();
        }
    }

    public void showControls() {
        nativeVideo.showController();
    }

    public void release() {
        nativeVideo.release();
    }

    /**
     * Package-private; VideoContainer.isDetailOpened calls it.
     */
    boolean openDetailPage() {
        return nativeVideo.openDetailPage();
    }

    /**
     * The layer over the video, inside the layer's view.
     */
    private KlevinVideoControllerView layer() {
        // Searches only the direct children of the layer's view and returns the first controller
        // view it finds. It returns null when the view is not a ViewGroup or holds no controller
        // view.
        View view = nativeVideo.getView();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof KlevinVideoControllerView) {
                    return (KlevinVideoControllerView) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
