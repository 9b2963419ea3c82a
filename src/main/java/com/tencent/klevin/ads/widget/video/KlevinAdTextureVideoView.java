/*
 * Plays one ad video on a TextureView through a MediaPlayer that is rebuilt for every data source.
 * setDataSource releases any earlier player, wires the listeners and prepares asynchronously.
 * start() records the wish to play, so a start made before preparation runs once onPrepared fires.
 * The Surface comes and goes with the texture and is attached to whichever player exists. While
 * the video plays, progressTask reports the position; pause, completion, errors and release stop
 * it. Errors from setup or from the player show the overlay's failed state, go to LogReporter when
 * both an ad and a module are set, and reach the media listener.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.videoplayer.PlayerListeners;
import com.tencent.klevin.base.videoplayer.PlayingCallback;
import com.tencent.klevin.base.videoplayer.ScaleType;
import com.tencent.klevin.report.log.LogReporter;

/**
 * The web ad's native video player: a TextureView over its own MediaPlayer, so that besides a file
 * it can play a MediaDataSource (the video cache's, while the video is fetched). Start before the
 * player is prepared is kept and done once it is. Reports the player's states, its progress every
 * half second, info events and, for a video played online, whether frames flow; play errors go to
 * the full-link log under the ad's module.
 */
public class KlevinAdTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl {
    private static final String TAG = "KLEVINSDK_videoView";
    private static final long PROGRESS_INTERVAL = 500;

    private MediaPlayer player;
    private Surface surface;
    private AdInfo adInfo;
    private String reportModule;
    private PlayerListeners.MediaPlayerListener mediaPlayerListener;
    private PlayerListeners.VideoProgressListener progressListener;
    private PlayerListeners.InfoListener infoListener;
    private PlayingCallback playingCallback;
    private KlevinVideoControllerView controller;
    private boolean disableChangeControllerVisibility;
    private ScaleType scaleType = ScaleType.DEFAULT;
    private boolean playOnline;
    /**
     * True only between onPrepared and the player's release; every call into the player checks it.
     */
    private boolean prepared;
    /**
     * Whether playback is wanted. start sets it; pause, completion, error and release clear it.
     * onPrepared starts the video when it is set.
     */
    private boolean startWanted;
    /**
     * Whether this player has started once, which picks onVideoStart or onVideoResume; newPlayer
     * resets it.
     */
    private boolean started;
    private boolean soundEnabled = true;
    private int videoWidth;
    private int videoHeight;

    /**
     * Runs on the UI thread through post and reports only while the player is playing; start posts
     * it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (progressListener != null && isPlaying()) {
                    progressListener.onProgress(getCurrentPosition(), getDuration());
                }
                // It reposts itself even when nothing was reported, until pause, completion, an
                // error or release removes it.
                postDelayed(this, PROGRESS_INTERVAL);
            } catch (Throwable e) {
                // A throwing listener is reported here rather than crashing the UI thread, and the
                // task is then not reposted.
                KlevinManager.reportException(e);
            }
        }
    };

    public KlevinAdTextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setReportModule(String reportModule) {
        this.reportModule = reportModule;
    }

    public void setMediaPlayerListener(PlayerListeners.MediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public void setVideoProgressListener(PlayerListeners.VideoProgressListener listener) {
        progressListener = listener;
    }

    public void setOnInfoListener(PlayerListeners.InfoListener listener) {
        infoListener = listener;
    }

    public void setPlayingCallback(PlayingCallback callback) {
        playingCallback = callback;
    }

    /**
     * Played while it is fetched: buffering is reported to the PlayingCallback.
     */
    public void setPlayOnline(boolean online) {
        playOnline = online;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    /**
     * The layer over the video; unless disabled a tap on the video shows its controls.
     */
    public void setVideoController(KlevinVideoControllerView controller) {
        this.controller = controller;
    }

    public void setDisableChangeControllerVisibility(boolean disable) {
        disableChangeControllerVisibility = disable;
    }

    public void setDataSource(String path) {
        try {
            // newPlayer releases any earlier player first, so every data source gets a fresh,
            // unprepared player.
            newPlayer().setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // Setup failures, such as a bad path, take the same error route as a player error,
            // with extra 0 and the exception text as the message.
            onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e.toString());
        }
    }

    public void setDataSource(MediaDataSource source) {
        try {
            newPlayer().setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e.toString());
        }
    }

    private MediaPlayer newPlayer() {
        releasePlayer();
        player = new MediaPlayer();
        // Reset so that calls made before this player is prepared are ignored and its first start
        // is reported as a start.
        prepared = false;
        started = false;
        // If the texture already exists the surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // Volume can be applied only now that the player is prepared, and scale only now
                // that the video's size is known.
                applyVolume();
                applyScale();
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoPrepared();
                }
                // A start requested during preparation is carried out here.
                if (startWanted) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears the play wish and stops progress. The last report puts the
                // position at the duration, for example 15000 of 15000.
                startWanted = false;
                removeCallbacks(progressTask);
                if (progressListener != null) {
                    progressListener.onProgress(getDuration(), getDuration());
                }
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayerError(what, extra, "");
                // Returning true tells MediaPlayer the error was handled, so it does not also call
                // the completion listener.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start always goes to the media listener, and to the PlayingCallback
                // only for online play. For online play, buffering end or the first rendered frame
                // tells the PlayingCallback that frames flow again.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onVideoBuffering();
                    }
                    if (playOnline && playingCallback != null) {
                        playingCallback.onLoading();
                    }
                } else if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        && playOnline && playingCallback != null) {
                    playingCallback.onPlaying();
                }
                // Every info event, whatever its code, is also passed to the info listener.
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The size can change after prepare, so the transform is recomputed.
                videoWidth = width;
                videoHeight = height;
                applyScale();
            }
        });
        return player;
    }

    private void onPlayerError(int what, int extra, String message) {
        ARMLog.e(TAG, "play error what: " + what + ", extra: " + extra + " " + message);
        startWanted = false;
        removeCallbacks(progressTask);
        if (controller != null) {
            controller.showFailedState();
        }
        // The report to LogReporter is made only when both the ad and its module are known.
        if (adInfo != null && reportModule != null) {
            LogReporter.report(reportModule, adInfo.getRequestId(), "video_play_error", what, message,
                    String.valueOf(extra), 0, "", "error", adInfo.getPosition(), 0);
        }
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoError(what, extra);
        }
    }

    @Override
    public void start() {
        // The wish is recorded first, so a call made before prepare, or with no player yet, still
        // plays once the player is prepared.
        startWanted = true;
        // Already playing: nothing is reported again and the progress task keeps running.
        if (player == null || !prepared || player.isPlaying()) {
            return;
        }
        player.start();
        if (mediaPlayerListener != null) {
            // The first start of this player is onVideoStart; every later one, after a pause, is
            // onVideoResume.
            if (started) {
                mediaPlayerListener.onVideoResume();
            } else {
                mediaPlayerListener.onVideoStart();
            }
        }
        started = true;
        // Removing before posting keeps a single chain of progress tasks.
        removeCallbacks(progressTask);
        post(progressTask);
    }

    @Override
    public void pause() {
        // Clearing the wish first means a pause made before prepare cancels the pending start.
        startWanted = false;
        removeCallbacks(progressTask);
        // onVideoPause is reported only when the player was actually playing.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoPause();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getDuration() {
        // Reads 0 until prepared, so progress is 0 of 0 before then.
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    public void enableSound() {
        soundEnabled = true;
        applyVolume();
    }

    public void disableSound() {
        soundEnabled = false;
        applyVolume();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    private void applyVolume() {
        // Before prepare the flag is only stored, and onPrepared applies it.
        if (player != null && prepared) {
            float volume = soundEnabled ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    private void applyScale() {
        int width = getWidth();
        int height = getHeight();
        // Only ScaleType.DEFAULT is handled here, and only once both the view and the video have a
        // size.
        if (scaleType != ScaleType.DEFAULT || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The texture stretches the frame over the view; scale one side back to keep the ratio.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        Matrix matrix = new Matrix();
        // Example: a 1080x1080 view with a 1920x1080 video gives scale = min(0.5625, 1) = 0.5625,
        // so the matrix is (1, 0.5625) about the centre. The frame fills the width and is 607.5 px
        // tall.
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down is taken so that the up arrives here too. Without a controller, or with
        // visibility changes disabled, touches get the default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null && !disableChangeControllerVisibility) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && controller != null && !disableChangeControllerVisibility) {
            // The up shows the overlay's controls and schedules them to hide.
            controller.show();
            controller.startAutoHide();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void release() {
        // After release, start() only records the wish; a new setDataSource is needed to play
        // again.
        startWanted = false;
        removeCallbacks(progressTask);
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is cleared even when there is no player, so no state outlives the player.
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each texture gets a new Surface, which goes to the current player if there is one; a
        // player made later receives it in newPlayer.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the surface is released.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
