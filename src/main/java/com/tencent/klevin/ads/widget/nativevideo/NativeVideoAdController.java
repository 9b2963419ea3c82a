/*
 * Drives one native video ad: it lazily builds a media view that holds a texture video view and a
 * controller overlay, then plays the ad from a downloaded file or streams it through the video
 * cache service. A single integer state (idle, playing, paused, paused by user, completed) is
 * shared by the player callbacks, the public play and pause methods, and a 500 ms main-thread
 * polling task. The polling task uses that state to auto-play or pause the video as it scrolls in
 * and out of view. Callers must call setAdData before buildVideoView. Download results and cover
 * readiness arrive through onDownloadResult and onCoverReady, and openDetailPage hands the live
 * views to the detail activity through the static DetailVideoHolder.
 */
package com.tencent.klevin.ads.widget.nativevideo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.nativ.view.DetailVideoHolder;
import com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity;
import com.tencent.klevin.ads.nativ.view.NativeMediaView;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.ads.widget.video.ViewStatusListener;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.videoplayer.PlayerListeners;
import com.tencent.klevin.base.videoplayer.PlayingCallback;
import com.tencent.klevin.base.videoplayer.ScaleType;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.ExposureChecker;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.videocache.VideoCacheService;

public class NativeVideoAdController implements NativeVideoController {
    private AdInfo adInfo;
    private AdVideoInfo videoInfo;
    private Context context;
    private String videoPath;
    private boolean soundEnabled = true;
    private String reportModule;

    private NativeMediaView mediaView;
    private KlevinAdTextureVideoView videoView;
    private KlevinVideoControllerView controllerView;
    private StatusListener statusListener;
    private ProgressListener progressListener;
    private PlayerListeners.MediaPlayerListener playerListener;
    private ClickListener clickListener;

    /**
     * Set and cleared by the media view's attach and detach callbacks, so a finished download can
     * tell an attached-but-hidden view from a detached one.
     */
    private boolean attachedToWindow;
    /**
     * Guards against posting progressRunnable twice; it is true exactly while a run is scheduled
     * or executing.
     */
    private boolean progressPolling;
    /**
     * Becomes true only in onCoverReady and false on a failed download; refreshControllerState
     * does nothing until it is true.
     */
    private boolean videoReady;
    /**
     * Once true, play() skips binding a source, so later plays resume the same source until
     * release() clears it.
     */
    private volatile boolean dataSourceSet = false;
    /**
     * True when the source was bound through VideoCacheService rather than a local file;
     * first-frame timing is only reported in that case.
     */
    private boolean playingFromCache;
    private boolean downloadEnabled = false;
    // 1: auto play always allowed, 0: only allowed when the network type is 1
    private int playPolicy = 1;
    private PlayCondition playCondition = null;
    // 0 idle, 1 playing, 2 paused, 3 paused by user, 4 completed
    private int state = 0;
    /**
     * Wall-clock time of the last play(); the first-frame callback subtracts it to get the
     * start-up delay.
     */
    private volatile long playStartTime = 0L;
    /**
     * Makes the first-frame report happen at most once for this controller; release() does not
     * reset it.
     */
    private volatile boolean firstFrameReported = false;

    /**
     * Builds the view tree only once, because the mediaView check returns early on later calls.
     * setAdData must have run first, because videoInfo is dereferenced below without a null check.
     */
    private void createVideoViews() {
        if (mediaView != null) {
            return;
        }
        videoView = new KlevinAdTextureVideoView(context);
        videoView.setAdInfo(adInfo);
        videoView.setReportModule(reportModule);
        videoView.setDisableChangeControllerVisibility(true);
        videoView.setKeepScreenOn(true);
        // Runs only after videoView exists, so a sound preference stored earlier is applied to the
        // new player.
        setSoundEnabled(soundEnabled);

        videoView.setMediaPlayerListener(new PlayerListeners.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                if (playerListener != null) {
                    playerListener.onVideoPrepared();
                }
            }

            @Override
            public void onVideoStart() {
                // Updates the state before forwarding, so an outside listener that queries
                // isPlaying sees the new value.
                onPlayerStarted();
                if (playerListener != null) {
                    playerListener.onVideoStart();
                }
            }

            @Override
            public void onVideoComplete() {
                // Setting state 4 here makes the polling task stop and keeps checkAutoPlay from
                // restarting a finished video.
                onVideoFinished();
                if (controllerView != null) {
                    controllerView.showCompleteState();
                    controllerView.show();
                }
                if (playerListener != null) {
                    playerListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                ARMLog.d("KLEVINSDK_webAd", "onVideoError what: " + what + ", extra: " + extra);
                if (playerListener != null) {
                    playerListener.onVideoError(what, extra);
                }
            }

            @Override
            public void onVideoBuffering() {
                if (playerListener != null) {
                    playerListener.onVideoBuffering();
                }
            }

            @Override
            public void onVideoResume() {
                if (playerListener != null) {
                    playerListener.onVideoResume();
                }
            }

            @Override
            public void onVideoPause() {
                if (playerListener != null) {
                    playerListener.onVideoPause();
                }
            }
        });

        videoView.setVideoProgressListener(new PlayerListeners.VideoProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                if (progressListener != null) {
                    progressListener.onProgressUpdate(position, duration);
                }
            }
        });

        videoView.setOnInfoListener(new PlayerListeners.InfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // 3: first video frame rendered
                if (what == 3) {
                    if (firstFrameReported) {
                        return;
                    }
                    // If play() recorded 1000 ms and the first frame renders at 1350 ms, the
                    // reported duration is 350 ms.
                    int duration = (int) (System.currentTimeMillis() - playStartTime);
                    if (playingFromCache) {
                        ARMLog.d("KLEVINSDK_webAd", "play report first frame duration: " + duration);
                        LogReporter.report(reportModule, adInfo.getRequestId(), "first_frame",
                                0, "", "", 0, "",
                                "success", adInfo.getPosition(), duration);
                    }
                    firstFrameReported = true;
                }
            }
        });

        controllerView = new KlevinVideoControllerView(context);
        controllerView.setControllerListener(controllerListener);
        controllerView.setControlMode(0);
        controllerView.setKeepScreenOn(true);

        AdImageInfo coverInfo = videoInfo.getCoverInfo();
        if (coverInfo != null) {
            controllerView.setCoverUrl(coverInfo.getUrl());
        }
        // The controller is reset before it is attached to the video view, and initController runs
        // only after that attachment.
        controllerView.reset();
        videoView.setVideoController(controllerView);
        controllerView.initController();
        controllerView.setShowCoverWhenLoading(false);

        // Without download enabled there is no streaming fallback, so a placeholder is shown until
        // a file path arrives.
        if (!downloadEnabled) {
            showControllerPlaceholder();
        }
        updateControllerCover();
        refreshControllerState();

        mediaView = new NativeMediaView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaView.addView(videoView, layoutParams);
        mediaView.addView(controllerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaView.setBackgroundColor(context.getResources().getColor(android.R.color.black));

        mediaView.setViewStatusListener(new ViewStatusListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {}

            // Leaving the screen counts as a non-user pause (state 2), so the polling task can
            // resume playback when the view becomes visible again.
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    startProgressPolling();
                    notifyShow();
                } else {
                    stopProgressPolling();
                    notifyHide();
                    pause(false);
                }
            }

            @Override
            public void onAttachedToWindow() {
                attachedToWindow = true;
                ARMLog.d("KLEVINSDK_webAd", "native video ad attach to window");
                startProgressPolling();
                notifyShow();
            }

            @Override
            public void onDetachedFromWindow() {
                attachedToWindow = false;
                stopProgressPolling();
                notifyHide();
                pause(false);
            }

            @Override
            public void onTouchEvent(MotionEvent ev) {}
        });

        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from the click handler are reported instead of propagating into the
                // view's touch handling.
                try {
                    onClickAd();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Shows the cover only once a local file is known and the video is not currently playing, so a
     * playing video is never hidden behind its cover.
     */
    private void updateControllerCover() {
        if (TextUtils.isEmpty(videoPath) || controllerView == null) {
            return;
        }
        if (state == 1) {
            return;
        }
        controllerView.showCover();
    }

    private void showControllerPlaceholder() {
        if (TextUtils.isEmpty(videoPath) && controllerView != null) {
            controllerView.showPlaceholder();
        }
    }

    /**
     * With download enabled and a cache-bound source, the loading indicator is cleared; in every
     * other case, including a local file, the failed state is shown.
     */
    private void refreshControllerState() {
        if (!videoReady) {
            return;
        }
        if (downloadEnabled && playingFromCache) {
            if (controllerView != null) {
                controllerView.hideLoading();
                controllerView.reset();
            }
        } else {
            if (controllerView != null) {
                controllerView.hideCover();
                controllerView.showFailedState();
            }
        }
    }

    /**
     * Always uses the default scale type; videoInfo is checked only to require that ad data was
     * set.
     */
    private void applyScaleType() {
        if (videoView == null || videoInfo == null) {
            return;
        }
        videoView.setScaleType(ScaleType.DEFAULT);
    }

    private void resetControllerLoading() {
        if (controllerView != null) {
            controllerView.hideLoading();
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * While the detail page owns the video view, this controller does not enter the playing state.
     * A video that had completed is moved to paused, so the feed's polling can restart it later.
     */
    private void onPlayerStarted() {
        if (DetailVideoHolder.isInDetail(videoView)) {
            if (isCompleted()) {
                markPaused();
            }
            return;
        }
        setState(1);
    }

    private void onVideoFinished() {
        setState(4);
    }

    private void markPaused() {
        setState(2);
    }

    /**
     * The first tick runs 500 ms after the call. Each later tick is re-posted by the runnable
     * itself, not by this method.
     */
    private void startProgressPolling() {
        if (progressPolling) {
            return;
        }
        progressPolling = true;
        MainThreadHandler.postDelayed(progressRunnable, 500L);
    }

    /**
     * Safe to call repeatedly. It also lets a later startProgressPolling schedule a fresh chain.
     */
    private void stopProgressPolling() {
        MainThreadHandler.removeCallbacks(progressRunnable);
        progressPolling = false;
    }

    /**
     * Each tick reads the state and either re-posts itself or stops. Idle with download enabled,
     * or paused (2), tries auto-play. Playing (1) pauses if the view is hidden. Idle without
     * download, user-paused (3) and completed (4) end the polling, so a user's pause is never
     * overridden.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (state == 0 && downloadEnabled) {
                    checkAutoPlay();
                    MainThreadHandler.postDelayed(progressRunnable, 500L);
                    return;
                }
                // The state is read once into a local, so every branch below acts on the same
                // value.
                int stateCopy = state;
                if (stateCopy == 1) {
                    pauseIfHidden();
                    MainThreadHandler.postDelayed(progressRunnable, 500L);
                } else if (stateCopy == 2) {
                    checkAutoPlay();
                    MainThreadHandler.postDelayed(progressRunnable, 500L);
                } else {
                    stopProgressPolling();
                }
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    };

    private void checkAutoPlay() {
        if (isVisibleOnScreen() && !isCompleted()) {
            autoPlay();
        }
    }

    private void pauseIfHidden() {
        if (!isVisibleOnScreen()) {
            pause(false);
        }
    }

    /**
     * Called after a file is confirmed on disk. If the view is visible, it plays now. If it is
     * only attached, it starts polling so playback begins when the view scrolls into view. A
     * detached view does nothing until it is attached again.
     */
    private void onVideoDownloaded() {
        updateControllerCover();
        if (isVisibleOnScreen()) {
            ARMLog.d("KLEVINSDK_webAd", "native video ad visible after downloaded, title=" + getAdTitle());
            // In the detail page the player is started but the state is marked paused;
            // onPlayerStarted would not set state 1 there anyway.
            if (DetailVideoHolder.isInDetail(videoView)) {
                play();
                markPaused();
            } else {
                autoPlay();
                startProgressPolling();
            }
            notifyShow();
        } else if (attachedToWindow) {
            ARMLog.d("KLEVINSDK_webAd", "native video ad attached after downloaded, title=" + getAdTitle());
            startProgressPolling();
            notifyShow();
        }
    }

    private String getAdTitle() {
        if (adInfo != null && adInfo.getICardInfo() != null) {
            return adInfo.getICardInfo().getTitle();
        }
        return null;
    }

    /**
     * Posted to the main thread, so listener callbacks always run there even when this method is
     * called from elsewhere, such as a download callback.
     */
    private void notifyShow() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (statusListener != null) {
                        statusListener.onShow();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    private void notifyHide() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (statusListener != null) {
                        statusListener.onHide();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    private void onClickAd() {
        if (clickListener != null) {
            clickListener.onAdClick();
        }
    }

    /**
     * The same listener object is passed to DetailVideoHolder in openDetailPage, so clicks on the
     * detail page also drive this controller.
     */
    private final KlevinVideoControllerView.ControllerListener controllerListener = new KlevinVideoControllerView.ControllerListener() {
        @Override
        public void onPlayClick() {
            // Polling starts only while the view is visible. A hidden view will start polling
            // through its visibility or attach callbacks instead.
            if (isVisibleOnScreen()) {
                startProgressPolling();
            }
            notifyPlayingState();
        }

        @Override
        public void onActionClick() {
            if (controllerView != null) {
                controllerView.reset();
            }
            if (clickListener != null) {
                clickListener.onActionClick();
            }
        }
    };

    private void notifyPlayingState() {
        // Reads the player's own playing flag rather than the state field, since the controller
        // view may have just toggled playback itself.
        boolean playing = videoView != null && videoView.isPlaying();
        if (clickListener != null) {
            clickListener.onPlayClick(playing);
        }
    }

    @Override
    public void setAdData(Context context, AdInfo adInfo, ViewGroup container) {
        this.context = context;
        this.adInfo = adInfo;
        // When adInfo is null, videoInfo keeps its previous value, which is null on a fresh
        // controller.
        if (this.adInfo != null) {
            this.videoInfo = this.adInfo.getVideoInfo();
        }
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void setPlayerListener(PlayerListeners.MediaPlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setDownloadEnabled(boolean enabled) {
        this.downloadEnabled = enabled;
    }

    @Override
    public void setPlayCondition(PlayCondition condition) {
        this.playCondition = condition;
    }

    public void setReportModule(String reportModule) {
        this.reportModule = reportModule;
    }

    @Override
    public void buildVideoView(int x, int y, int width, int height) {
        // The position and size are only logged; the views fill their parent through match-parent
        // layout params.
        ARMLog.d("KLEVINSDK_webAd", "buildVideoView x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
        createVideoViews();
        applyScaleType();
    }

    @Override
    public View getView() {
        return mediaView;
    }

    @Override
    public long getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void play() {
        // Does nothing before buildVideoView or after release, because both leave videoView null.
        if (videoView == null) {
            return;
        }
        if (!downloadEnabled && TextUtils.isEmpty(videoPath)) {
            ARMLog.d("KLEVINSDK_webAd", "play with download not enable, video has not download");
            return;
        }

        // A completed video restarts with its progress bar set back to zero.
        if (isCompleted() && controllerView != null) {
            controllerView.setProgress(0);
        }

        // The state is set before start(), so a start callback that fires synchronously sees state
        // 1.
        setState(1);
        if (!dataSourceSet) {
            if (!TextUtils.isEmpty(videoPath)) {
                videoView.setDataSource(videoPath);
                playingFromCache = false;
            } else {
                ARMLog.d("KLEVINSDK_webAd", "play with video cache: " + videoInfo.getUrl());
                // With no local file, the remote URL is streamed through the cache service. If
                // that service is missing, no source is bound, but dataSourceSet still becomes
                // true.
                VideoCacheService cache = ServiceRouter.getInstance().getService(VideoCacheService.class);
                if (cache != null) {
                    cache.bindVideoView(videoView, videoInfo.getUrl());
                    videoView.setPlayOnline(true);
                    videoView.setPlayingCallback(new PlayingCallback() {
                        @Override
                        public void onPlaying() {
                            if (controllerView != null) {
                                controllerView.hideLoading();
                                controllerView.reset();
                            }
                        }

                        @Override
                        public void onLoading() {
                            resetControllerLoading();
                        }
                    });
                    playingFromCache = true;
                }
            }
            dataSourceSet = true;
        }
        videoView.start();
        playStartTime = System.currentTimeMillis();

        // After 500 ms the loading indicator is cleared and the controls begin auto-hiding, giving
        // the player time to show its first frame.
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (controllerView != null) {
                        resetControllerLoading();
                        controllerView.startAutoHide();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        }, 500L);

        if (controllerView != null) {
            controllerView.hideCover();
        }
    }

    @Override
    public void setPlayPolicy(int playPolicy) {
        this.playPolicy = playPolicy;
    }

    /**
     * Policy 1 always allows auto-play. Policy 0 allows it only when the network type reported is
     * 1. Any other value, for example 2, returns false.
     */
    public boolean isAutoPlayAllowed() {
        if (playPolicy == 1) {
            return true;
        }
        if (playPolicy == 0) {
            int networkType = NetworkUtils.getNetworkIntType(SdkEnvironment.getInstance().getContext());
            return networkType == 1;
        }
        return false;
    }

    @Override
    public void autoPlay() {
        // A local file plays without further checks. Streaming also needs playCondition to allow
        // it, and a null condition counts as allowed.
        if (isAutoPlayAllowed()) {
            if (!TextUtils.isEmpty(videoPath)) {
                play();
            } else if (playCondition == null || playCondition.canPlay()) {
                play();
            }
        } else if (controllerView != null) {
            controllerView.show();
        }
    }

    /**
     * The url is treated as a local file path. A missing file shows the failed state, and
     * videoPath stays unchanged.
     */
    @Override
    public void onDownloadResult(String url) {
        if (!FileUtils.isFileExists(url)) {
            ARMLog.e("KLEVINSDK_webAd", "handle video download failed, file not exist, url: " + url);
            videoReady = false;
            if (controllerView != null) {
                controllerView.hideCover();
                controllerView.showFailedState();
            }
        } else {
            videoPath = url;
            onVideoDownloaded();
        }
    }

    @Override
    public void resetController() {
        if (controllerView != null) {
            controllerView.reset();
        }
    }

    /**
     * Only the fact that the cover is ready is used; the width and url arguments are not read.
     */
    @Override
    public void onCoverReady(int width, String url) {
        videoReady = true;
        refreshControllerState();
    }

    @Override
    public void pause(boolean byUsr) {
        // While the detail page owns the player, only the state is changed and the player itself
        // keeps running.
        if (DetailVideoHolder.isInDetail(videoView)) {
            markPaused();
            return;
        }
        if (videoView == null) {
            return;
        }
        // A completed video keeps state 4, so pausing it cannot make polling restart it.
        if (!isCompleted()) {
            // A user pause uses state 3, which the polling task treats as terminal, while a system
            // pause uses state 2, which it may resume.
            setState(byUsr ? 3 : 2);
        }
        videoView.pause();
        ARMLog.d("KLEVINSDK_webAd", "native video ad pause video");
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        if (videoView == null) {
            return;
        }
        if (enabled) {
            videoView.enableSound();
        } else {
            videoView.disableSound();
        }
    }

    @Override
    public boolean isSoundEnabled() {
        if (videoView == null) {
            return soundEnabled;
        }
        return videoView.isSoundEnabled();
    }

    @Override
    public void release() {
        // Polling is stopped first, so no queued tick touches the views after they are released
        // and nulled below.
        stopProgressPolling();
        notifyHide();
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView = null;
        }
        // Clearing the path means a later play needs a fresh download result, and the data source
        // is bound again on the next play.
        videoPath = null;
        dataSourceSet = false;
    }

    @Override
    public boolean isPlaying() {
        return state == 1;
    }

    /**
     * True only after the completion callback and until the next play() sets state 1.
     */
    public boolean isCompleted() {
        return state == 4;
    }

    @Override
    public boolean isVisibleOnScreen() {
        // Checks the video view rather than the outer media view, using the shared ExposureChecker
        // test.
        return ExposureChecker.isViewVisible(SdkEnvironment.getInstance().getContext(), videoView, 50, 0.001, true);
    }

    @Override
    public void showController() {
        if (controllerView != null) {
            controllerView.show();
        }
    }

    @Override
    public boolean openDetailPage() {
        // Starts playback if the video is not already playing, so the detail page receives a
        // running player.
        if (state != 1) {
            play();
        }
        if (controllerView != null) {
            controllerView.hideCover();
        }

        // The path is read before the handover and passed to the activity as an extra.
        String path = videoPath;
        if (mediaView != null) {
            // The views must be removed from their current parent before the detail page can add
            // them to its own layout.
            mediaView.removeView(videoView);
            mediaView.removeView(controllerView);
        }

        // hand the player views and state over to the detail page
        DetailVideoHolder.setMediaView(mediaView);
        DetailVideoHolder.setVideoView(videoView);
        DetailVideoHolder.setControllerView(controllerView);
        DetailVideoHolder.setControllerListener(controllerListener);
        if (videoInfo != null) {
            DetailVideoHolder.setVideoWidth(videoInfo.getWidth());
            DetailVideoHolder.setVideoHeight(videoInfo.getHeight());
        }
        DetailVideoHolder.setMute(!isSoundEnabled());
        DetailVideoHolder.setAutoPlayPolicy(playPolicy);
        // Starts from the SDK-wide context, which is not necessarily an Activity. For that reason
        // FLAG_ACTIVITY_NEW_TASK is added below.
        Context ctx = SdkEnvironment.getInstance().getContext();
        Intent intent = new Intent();
        intent.setClass(ctx, NativeAdDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", adInfo);
        intent.putExtra("path", path);
        ctx.startActivity(intent);
        // Always reports success once the activity has been started.
        return true;
    }
}
