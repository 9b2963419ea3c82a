/*
 * Extends VideoView so that prepared, start, pause, buffering, completion and error events all
 * reach one MediaPlayerListener. It also keeps the prepared MediaPlayer to apply mute and to size
 * the view. The constructor installs its own prepared hook, which the public setter can't replace.
 * That hook stores the player, applies the kept volume, hides the controller's spinner, and then
 * calls the listener and the app's prepared listener, in that order. stopPlayback drops the
 * player, so volume and fill-height work do nothing until the next prepare.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.base.videoplayer.VideoPlayer;

/**
 * The ad screens' video player: a VideoView whose surface can be fixed to the size the screen
 * gives it once the video is prepared. A native video ad also links its controller layer, which
 * then follows the player's buffering and errors.
 */
public class FixedTextureVideoView extends VideoView {

    /**
     * Fill the view's height, the width following the video's aspect ratio (what overflows is cut).
     */
    private final boolean fillHeight;
    /**
     * Set only when the video is prepared, and cleared by stopPlayback or when a call shows the
     * player was released. While it is null, volume changes are only kept and fill-height sizing
     * is skipped.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept apart from the player, so a mute set before prepare still applies once the player
     * exists.
     */
    private boolean muted;
    private MediaPlayer.OnPreparedListener preparedListener;
    private VideoPlayer.MediaPlayerListener mediaPlayerListener;
    private KlevinVideoControllerView controller;
    private boolean disableChangeControllerVisibility;
    private String videoPath;

    public FixedTextureVideoView(Context context) {
        this(context, false);
    }

    public FixedTextureVideoView(Context context, boolean fillHeight) {
        super(context);
        this.fillHeight = fillHeight;
        // Calls super directly, because this class's own setOnPreparedListener only stores the
        // app's listener.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applyVolume();
                if (controller != null) {
                    controller.hideLoading();
                }
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onPrepared();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Runs after the view's own handling (the player kept for the volume).
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    /**
     * Prepared, start, pause, buffering, completion and errors go to the listener; null stops them.
     */
    public void setMediaPlayerListener(final VideoPlayer.MediaPlayerListener listener) {
        mediaPlayerListener = listener;
        // Null also removes the completion, error and info hooks. start and pause then notify
        // nobody, since they check the field.
        if (listener == null) {
            setOnCompletionListener(null);
            setOnErrorListener(null);
            setOnInfoListener(null);
            return;
        }
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onVideoComplete();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (controller != null) {
                    controller.showFailedState();
                }
                listener.onVideoError(what, extra);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and doesn't go on to call the completion listener.
                return true;
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (controller != null) {
                        controller.showLoading();
                    }
                    listener.onBufferingStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (controller != null) {
                        controller.hideLoading();
                    }
                    listener.onBufferingEnd();
                }
                return false;
            }
        });
    }

    /**
     * The layer over the video: its spinner shows while the player buffers, its failed state when
     * the player fails, and, unless disabled, its controls on a tap on the video.
     */
    public void setVideoController(KlevinVideoControllerView controller) {
        this.controller = controller;
    }

    public void setDisableChangeControllerVisibility(boolean disable) {
        disableChangeControllerVisibility = disable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the finger's lift counts, so one gesture shows the controls once and restarts their
        // auto-hide. The event still goes on to VideoView.
        if (ev.getAction() == MotionEvent.ACTION_UP && controller != null && !disableChangeControllerVisibility) {
            controller.show();
            controller.startAutoHide();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setVideoPath(String path) {
        // Remembered so getVideoPath can return it, since VideoView offers no getter for it.
        videoPath = path;
        super.setVideoPath(path);
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void start() {
        // The listener hears of the start request even before the video is prepared, when
        // VideoView only records that it should start.
        super.start();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPaused();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Dropped because stopPlayback releases it; volume calls and measuring then skip it.
        mediaPlayer = null;
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unMute() {
        muted = false;
        applyVolume();
    }

    public boolean isMute() {
        return muted;
    }

    /**
     * Before the video is prepared the state is kept and applied once it is.
     */
    private void applyVolume() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // the player was released meanwhile
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fillHeight && mediaPlayer != null) {
            // Takes the height the parent allows and derives the width from the video's aspect
            // ratio. For example, a 1080 px height with a 1920x1080 video gives 1080 * 1920 / 1080
            // = 1920 px wide, and on a narrower screen the sides are cut.
            int height = getDefaultSize(0, heightMeasureSpec);
            int videoWidth;
            int videoHeight;
            try {
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
            } catch (IllegalStateException e) {
                // the player was released meanwhile
                mediaPlayer = null;
                return;
            }
            // When any size is still 0, VideoView's own measurement stands.
            if (height > 0 && videoWidth > 0 && videoHeight > 0) {
                setMeasuredDimension(height * videoWidth / videoHeight, height);
            }
        }
    }

    /**
     * Non-positive sizes are ignored. Otherwise the surface buffer is fixed to the given size and
     * a new layout pass is requested.
     */
    public void resizeVideo(int width, int height) {
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
    }

    /**
     * Only pauses; the player stays prepared and can be started again.
     */
    public void stopVideo() {
        pause();
    }

    /**
     * Releases through stopPlayback, which also forgets the kept player.
     */
    public void releaseVideo() {
        stopPlayback();
    }
}
