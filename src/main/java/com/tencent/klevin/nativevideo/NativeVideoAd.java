/*
 * Wraps one native video ad: it builds a media view holding a texture video view and a controller
 * overlay, takes the downloaded file path, and drives play, pause and completion by polling
 * visibility on the main thread. Four self-reposting runnables share the main-thread handler, each
 * guarded by a boolean so scheduling twice posts once: a 500 ms state check, a one-second progress
 * tick, a visibility poll that fires the exposure once, and an exposure poll that ends the
 * impression. A tap either goes to AdClickHandler or moves the views into DetailVideoHolder and
 * opens NativeAdDetailActivity. While the video view is held there, pause only records state and
 * destroy does nothing.
 */
package com.tencent.klevin.nativevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.NativeImage;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.nativ.view.DetailVideoHolder;
import com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity;
import com.tencent.klevin.ads.nativ.view.NativeMediaView;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.ads.widget.video.ViewStatusListener;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.videoplayer.VideoPlayer;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.ExposureChecker;
import com.tencent.klevin.utils.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 原生视频广告
 */
public class NativeVideoAd extends NativeAdBase {

    /**
     * Built lazily by createVideoViews on the first getAdView call; null before that and again
     * after destroy.
     */
    private FixedTextureVideoView videoView;
    private NativeMediaView mediaView;
    private KlevinVideoControllerView controllerView;
    /**
     * Set by checkAutoDownload; when false the controller shows a download button, and clicks that
     * AdClickHandler accepts retry the download through handleNoVideo.
     */
    private boolean autoPlay;

    /**
     * Local file path, set only in handleAdLoaded after the file was found; while empty it blocks
     * playback, the ready state and the cached callback.
     */
    private String videoPath;
    private String coverUrl;
    private int videoWidth;
    private int videoHeight;
    /**
     * Tracks window attachment via the media view's status listener; after a download it decides
     * whether polling starts even though the view is not yet visible.
     */
    private boolean attached;
    /**
     * 1 starts playback whenever visible, 0 only when the network type reads 1, and 2 never
     * auto-starts; setAutoPlayPolicy maps values outside 0..2 to 1.
     */
    private int autoPlayPolicy = 1;

    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_PAUSED = 2;
    private static final int PLAY_STATE_COMPLETED = 3;
    /**
     * Starts at 0, which matches no constant, so the state-check task cancels itself until
     * something marks the ad paused or playing.
     */
    private int playState;
    private NativeAd.VideoAdListener videoAdListener;
    /**
     * Set on the first real start, so later starts report a resume and a pause is only reported
     * after playback has begun.
     */
    private boolean hasPlayed;
    /**
     * Makes the play-start tracking event fire once per ad even if the player prepares again.
     */
    private boolean playStartReported;
    private boolean videoCachedNotified;
    /**
     * Set when handleVideoUrl got an empty url; handleNoVideo retries the download only while this
     * is true and no path exists.
     */
    private boolean videoUnavailable;
    /**
     * Kept so showLoadError can reapply the failed state when the controller is created after the
     * error arrived.
     */
    private boolean loadError;
    private BroadcastReceiver closeReceiver;
    private long posId;

    /**
     * Copies position id, size and cover url from AdInfo; with no video info, width and height
     * stay 0 and the cover url stays null.
     */
    public NativeVideoAd(NativeAdRequest adRequest, AdInfo adInfo) {
        super(adRequest, adInfo);

        posId = adInfo.getPosId();
        AdVideoInfo videoInfo = adInfo.getVideoInfo();
        if (videoInfo != null) {
            videoWidth = videoInfo.getWidth();
            videoHeight = videoInfo.getHeight();
            if (videoInfo.getCoverInfo() != null) {
                coverUrl = videoInfo.getCoverInfo().getUrl();
                new NativeImage(videoInfo.getCoverInfo().getWidth(),
                                videoInfo.getCoverInfo().getHeight(),
                                videoInfo.getCoverInfo().getUrl());
            }
            ARMLog.i("KLEVINSDK_nativeAd", "native video ad title=" + getTitle());
        }
    }

    /**
     * Retries only when there is no file path and the url was reported empty, showing the loading
     * indicator before downloadVideo.
     */
    private void handleNoVideo() {
        if (!TextUtils.isEmpty(videoPath) || !videoUnavailable) {
            return;
        }
        if (controllerView != null) {
            controllerView.showLoading();
        }
        downloadVideo();
    }

    /**
     * Play and replay both simulate a click on the media view, so they take the same path as a tap
     * on the ad itself.
     */
    private final KlevinVideoControllerView.ControllerListener controllerListener = new
            KlevinVideoControllerView.ControllerListener() {
                @Override
                public void onPlayClick() {
                    if (mediaView != null) {
                        mediaView.simulateClick(mediaView);
                    }
                }

                @Override
                public void onReplayClick() {
                    if (mediaView != null) {
                        mediaView.simulateClick(mediaView);
                    }
                }
            };

    /**
     * Throttled fast clicks are dropped, and any exception is reported rather than thrown into the
     * view's click dispatch.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                onAdClick(NativeVideoAd.this, v);
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * When not playing, a tap either starts playback (if the policy allows) or shows the controls,
     * then starts state polling.
     */
    private final View.OnClickListener extraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (playState != PLAY_STATE_PLAYING) {
                    playOrShowControls();
                    scheduleStateCheck();
                }
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * Re-posts itself every 500 ms while playing or paused, pausing when isVisibleEnough fails and
     * resuming when it passes; in the completed or initial state it cancels and clears its flag so
     * scheduleStateCheck can start it again.
     */
    private final Runnable stateCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                switch (playState) {
                    case PLAY_STATE_PLAYING:
                        pauseIfHidden();
                        MainThreadHandler.postDelayed(stateCheckTask, 500);
                        break;
                    case PLAY_STATE_PAUSED:
                        resumeIfVisible();
                        MainThreadHandler.postDelayed(stateCheckTask, 500);
                        break;
                    default:
                        cancelStateCheck();
                        break;
                }
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };
    private boolean stateCheckScheduled;
    /**
     * Started by onStarted and startPlayback, stopped by pausePlayback, completion and destroy.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateProgress();
                MainThreadHandler.postDelayed(progressTask, 1000);
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };
    private boolean progressScheduled;
    /**
     * Re-posts before checking, so when checkExposure cancels the poll, removeCallbacks also drops
     * the callback just posted.
     */
    private final Runnable visibilityTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainThreadHandler.postDelayed(visibilityTask, checkIntervalMs);
                checkExposure();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };
    private boolean visibilityScheduled;
    private boolean visibilityMet;
    /**
     * Same post-then-check order as the visibility poll, so cancelling from reportExposure removes
     * the pending repost.
     */
    private final Runnable exposureTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainThreadHandler.postDelayed(exposureTask, checkIntervalMs);
                reportExposure();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };
    private boolean exposureScheduled;

    /**
     * A null request counts as auto. A policy outside 0..1 becomes 0, so 5 yields true regardless
     * of network, while 1 yields true only when the network type reads 1. The same flag is
     * returned to the caller.
     */
    @Override
    public boolean checkAutoDownload(NativeAdRequest request) {
        if (request == null) {
            autoPlay = true;
            return true;
        }
        int policy = request.getAutoDownloadPolicy();
        if (policy < 0 || policy > 1) {
            policy = 0;
        }
        autoPlay = policy == 0
                   || NetworkUtils.getNetworkIntType(context) == 1;
        return autoPlay;
    }

    /**
     * Only 204 gets a distinct result (1004); every other code maps to 1002.
     */
    @Override
    protected int getErrorCode(long code) {
        if (code == 204) {
            return 1004;
        }
        return 1002;
    }

    /**
     * A non-empty url is treated as a local file path; an empty one marks the video unavailable so
     * a later click can retry the download.
     */
    @Override
    public void handleVideoUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            handleAdLoaded(url);
        } else {
            videoUnavailable = true;
        }
    }

    @Override
    public void handleAdLoaded(String url) {
        // A missing file is handled like a load error, so videoPath is only set from a path that
        // existed at this moment.
        if (!FileUtils.isFileExists(url)) {
            ARMLog.e("KLEVINSDK_nativeAd", "handleAdLoaded file not exist, url: " + url);
            loadError = true;
            showLoadError();
            return;
        }
        videoPath = url;
        playWhenReady();
    }

    @Override
    public void handleAdLoadError(int err, String msg) {
        ARMLog.e("KLEVINSDK_nativeAd", "handleAdLoadError err:" + err + " msg:" + msg);
        loadError = true;
        showLoadError();
    }

    /**
     * Marks the state paused (unless completed) so state polling has something to act on, since
     * state 0 makes it cancel. When visible, a view held by the detail screen is started and then
     * recorded as paused; otherwise playback or controls follow the policy.
     */
    private void playWhenReady() {
        notifyVideoCached();
        if (!isCompleted()) {
            markPaused();
        }
        showVideoReady();
        if (isVisibleEnough()) {
            ARMLog.i("KLEVINSDK_nativeAd",
                    "native video ad visible after downloaded, title=" + getTitle());
            if (DetailVideoHolder.isInDetail(videoView)) {
                startPlayback();
                markPaused();
            } else {
                playOrShowControls();
                scheduleStateCheck();
            }
            scheduleVisibilityCheck();
        } else if (attached) {
            ARMLog.i("KLEVINSDK_nativeAd",
                    "native video ad attached after downloaded, title=" + getTitle());
            scheduleStateCheck();
            scheduleVisibilityCheck();
        }
    }

    /**
     * A no-op unless loadError is set, so createVideoViews can call it without checking.
     */
    private void showLoadError() {
        if (!loadError) {
            return;
        }

        if (controllerView != null) {
            controllerView.hideLoading();
            controllerView.showFailedState();
        }
    }

    /**
     * Fires at most once and only when both a listener and a path exist; it is called from
     * setVideoAdListener and playWhenReady, so either may happen first.
     */
    private void notifyVideoCached() {
        if (videoAdListener == null || TextUtils.isEmpty(videoPath) || videoCachedNotified) {
            return;
        }
        videoCachedNotified = true;
        videoAdListener.onVideoCached(this);
    }

    /**
     * Sends the close tracking event with skip type 1 and the played position; a negative position
     * is clamped to 0, and 0 is sent when there is no view.
     */
    @Override
    public void reportVideoSkip() {
        int progress = videoView != null ? Math.max(videoView.getCurrentPosition(), 0) : 0;
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("{SKIP_EVENT_TYPE}", 1);
        map.put("{PLAY_DURATION}", progress);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, map);
    }

    @Override
    public long getPlayPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * Video ads carry no image list, so this returns null instead of an empty list.
     */
    @Override
    public List<NativeImage> getImageList() {
        return null;
    }

    /**
     * The first call builds the views; later calls return the same media view until destroy clears
     * it.
     */
    @Override
    public View getAdView() {
        createVideoViews();
        return mediaView;
    }

    @Override
    public int getAdViewWidth() {
        return videoWidth;
    }

    @Override
    public int getAdViewHeight() {
        return videoHeight;
    }

    /**
     * Needs both a path and a controller; it is called from playWhenReady and createVideoViews, so
     * whichever happens second shows the ready state.
     */
    private void showVideoReady() {
        if (TextUtils.isEmpty(videoPath) || controllerView == null) {
            return;
        }
        controllerView.onVideoReady();
    }

    private void showAutoDownloadHint() {
        if (!autoPlay && controllerView != null) {
            controllerView.showDownloadButton();
        }
    }

    /**
     * The mediaView check makes repeat calls no-ops.
     */
    private void createVideoViews() {
        if (mediaView != null) {
            return;
        }
        videoView = new FixedTextureVideoView(context);
        videoView.setDisableChangeControllerVisibility(true);
        videoView.setKeepScreenOn(true);
        // Called after videoView is assigned, so every newly built view starts muted.
        setMute(true);
        videoView.setMediaPlayerListener(new VideoPlayer.MediaPlayerListener() {
            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onStarted() {
                // Updates playState and starts the progress tick before notifying the listener.
                onPlaybackBegan();
                scheduleProgress();
                if (videoAdListener != null) {
                    videoAdListener.onVideoStartPlay(NativeVideoAd.this);
                }
            }

            @Override
            public void onPaused() {
                if (videoAdListener != null) {
                    videoAdListener.onVideoPaused(NativeVideoAd.this);
                }
            }

            @Override
            public void onPrepared() {
                // The play-start event fires only on the first prepare; the listener's load
                // callback fires on every prepare.
                if (!playStartReported) {
                    playStartReported = true;
                    trackPlayEvent("ad_apk_play_start");
                }
                if (videoAdListener != null) {
                    videoAdListener.onVideoLoad(NativeVideoAd.this);
                }
            }

            @Override
            public void onBufferingEnd() {
            }

            @Override
            public void onVideoComplete() {
                // The completed state makes the next state-check tick cancel polling, and progress
                // is forced to 100 since the last tick may have stopped short.
                markCompleted();
                cancelProgress();
                controllerView.setProgress(100);
                controllerView.showCompleteState();
                controllerView.show();
                trackPlayEvent("ad_apk_play_complete");
                if (videoAdListener != null) {
                    videoAdListener.onVideoComplete(NativeVideoAd.this);
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                ARMLog.e("KLEVINSDK_nativeAd",
                            "native video ad play error, title=" + getTitle() + " what="
                            + what + " extra=" + extra);
                if (videoAdListener != null) {
                    videoAdListener.onVideoError(what, extra);
                }
            }
        });

        controllerView = new KlevinVideoControllerView(context);
        controllerView.setControllerListener(controllerListener);
        controllerView.setControlMode(0);
        controllerView.setKeepScreenOn(true);
        controllerView.setCoverUrl(coverUrl);
        // Shown until a later call replaces it; the three calls below reapply any download, ready
        // or error state that arrived before the views existed.
        controllerView.showLoading();
        videoView.setVideoController(controllerView);

        showAutoDownloadHint();
        showVideoReady();
        showLoadError();

        mediaView = new NativeMediaView(context);
        mediaView.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT,
                          FrameLayout.LayoutParams.MATCH_PARENT);
        mediaView.addView(controllerView, FrameLayout.LayoutParams.MATCH_PARENT,
                          FrameLayout.LayoutParams.MATCH_PARENT);
        mediaView.setMediaSize(videoWidth, videoHeight);
        mediaView.setViewStatusListener(new ViewStatusListener() {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                // Losing window focus ends the impression at the current play position.
                if (!hasWindowFocus) {
                    playReporter.reportImpressionEnd(0L, getPlayPosition());
                }
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                // Becoming visible restarts both polls; any other visibility stops state polling
                // and pauses.
                if (visibility == View.VISIBLE) {
                    scheduleStateCheck();
                    scheduleVisibilityCheck();
                    return;
                }
                cancelStateCheck();
                // The visibility poll keeps running while the detail screen holds the video, so
                // exposure can still be recorded there.
                if (!DetailVideoHolder.isInDetail(videoView)) {
                    cancelVisibilityCheck();
                }
                pausePlayback();
            }

            @Override
            public void onTouchEvent(MotionEvent event) {

            }

            // Attachment starts polling even before the view is visible; the polls themselves
            // decide play and exposure.
            @Override
            public void onAttachedToWindow() {
                attached = true;
                ARMLog.i("KLEVINSDK_nativeAd",
                            "native video ad attach to window, title=" + getTitle());
                scheduleStateCheck();
                scheduleVisibilityCheck();
            }

            @Override
            public void onDetachedFromWindow() {
                attached = false;
                cancelStateCheck();
                cancelVisibilityCheck();
                pausePlayback();
            }
        });
        mediaView.setOnClickListener(clickListener);
        mediaView.setExtraOnClickListener(extraClickListener);
    }

    /**
     * Does nothing without a view or a path. A completed video first has its progress reset to 0.
     * The path is set only when it differs, so a resume does not reload the source. Cover and
     * controls are hidden 500 ms after start.
     */
    private void startPlayback() {
        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            if (isCompleted()) {
                controllerView.setProgress(0);
            }
            setPlayState(PLAY_STATE_PLAYING);
            if (!videoPath.equals(videoView.getVideoPath())) {
                videoView.setVideoPath(videoPath);
            }
            videoView.start();
            if (hasPlayed) {
                trackPlayEvent("ad_apk_play_resume");
            }
            hasPlayed = true;
            scheduleProgress();
            MainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        controllerView.hideCover();
                        controllerView.hideControls();
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            }, 500);
            controllerView.hideLoading();
            ARMLog.i("KLEVINSDK_nativeAd",
                        "native video ad play video, title=" + getTitle());
        }
    }

    private void setPlayState(int state) {
        playState = state;
    }

    private boolean isPaused() {
        return playState == PLAY_STATE_PAUSED;
    }

    private boolean isCompleted() {
        return playState == PLAY_STATE_COMPLETED;
    }

    /**
     * While the detail screen holds the view, only the state is recorded and the player keeps
     * running. Otherwise a pause event is tracked only on a move from a non-paused state after a
     * real start, and a completed state is kept.
     */
    private void pausePlayback() {
        if (DetailVideoHolder.isInDetail(videoView)) {
            markPaused();
            return;
        }

        cancelProgress();
        if (videoView == null) {
            return;
        }
        if (!isCompleted()) {
            if (!isPaused() && hasPlayed) {
                trackPlayEvent("ad_apk_play_pause");
            }
            setPlayState(PLAY_STATE_PAUSED);
        }
        videoView.pause();
        ARMLog.i("KLEVINSDK_nativeAd", "native video ad pause video, title=" + getTitle());
    }

    /**
     * Inside the detail screen the state is not set to playing; a completed state is turned into
     * paused instead.
     */
    private void onPlaybackBegan() {
        if (DetailVideoHolder.isInDetail(videoView)) {
            if (isCompleted()) {
                markPaused();
            }
            return;
        }

        setPlayState(PLAY_STATE_PLAYING);
    }

    private void markCompleted() {
        setPlayState(PLAY_STATE_COMPLETED);
    }

    private void markPaused() {
        setPlayState(PLAY_STATE_PAUSED);
    }

    /**
     * Uses the same checker as exposure, but with fixed thresholds of 50 and 0.001 instead of
     * visibleMinPercent and visibleMinRatio.
     */
    private boolean isVisibleEnough() {
        return ExposureChecker.isViewVisible(context, videoView, 50, 0.001, true);
    }

    /**
     * Policy 2 falls through both tests and returns false, so playback then waits for a tap.
     */
    private boolean shouldAutoPlay() {
        if (autoPlayPolicy == 1) {
            return true;
        }
        return autoPlayPolicy == 0
               && NetworkUtils.getNetworkIntType(context) == 1;
    }

    /**
     * The flag makes repeated scheduling post only once; cancelStateCheck clears it.
     */
    private void scheduleStateCheck() {
        if (stateCheckScheduled) {
            return;
        }
        stateCheckScheduled = true;
        MainThreadHandler.postDelayed(stateCheckTask, 500);
    }

    private void cancelStateCheck() {
        MainThreadHandler.removeCallbacks(stateCheckTask);
        stateCheckScheduled = false;
    }

    private void scheduleProgress() {
        if (progressScheduled) {
            return;
        }
        progressScheduled = true;
        MainThreadHandler.postDelayed(progressTask, 1000);
    }

    private void cancelProgress() {
        MainThreadHandler.removeCallbacks(progressTask);
        progressScheduled = false;
    }

    private void scheduleVisibilityCheck() {
        if (visibilityScheduled) {
            return;
        }
        visibilityScheduled = true;
        MainThreadHandler.postDelayed(visibilityTask, checkIntervalMs);
    }

    private void cancelVisibilityCheck() {
        MainThreadHandler.removeCallbacks(visibilityTask);
        visibilityScheduled = false;
    }

    private void resumeIfVisible() {
        if (isVisibleEnough() && !isCompleted()) {
            playOrShowControls();
        }
    }

    private void pauseIfHidden() {
        if (isVisibleEnough()) {
            return;
        }
        pausePlayback();
    }

    private void playOrShowControls() {
        if (shouldAutoPlay()) {
            startPlayback();
            return;
        }
        if (controllerView != null) {
            controllerView.show();
        }
    }

    /**
     * The percentage uses integer math: 7500 ms of a 30000 ms video gives 7500*100/30000 = 25. The
     * tick is skipped while the position is negative or the duration is not yet positive.
     */
    private void updateProgress() {
        int currentPosition = videoView.getCurrentPosition();
        int videoLength = videoView.getDuration();
        if (currentPosition < 0 || videoLength <= 0) {
            return;
        }
        int progress = currentPosition * 100 / videoLength;
        controllerView.setProgress(progress);
        reportPlayProgress(currentPosition, videoLength);

        if (videoAdListener != null) {
            videoAdListener.onProgressUpdate(currentPosition, videoLength);
        }
    }

    /**
     * Once the exposure has fired, the poll stops itself. The exposure counts when the view passes
     * the threshold check or is held by the detail screen, and then the exposure-end poll takes
     * over.
     */
    private void checkExposure() {
        if (visibilityMet) {
            cancelVisibilityCheck();
            return;
        }
        if (mediaView == null || videoView == null) {
            return;
        }
        if (ExposureChecker.isViewVisible(context, videoView, visibleMinPercent, visibleMinRatio, true)
                || DetailVideoHolder.isInDetail(videoView)) {
            onExposed(videoView.getWidth(), videoView.getHeight());
            visibilityMet = true;
            cancelVisibilityCheck();
            scheduleExposureCheck();
        }
    }

    /**
     * Milestones are whole seconds: a 30000 ms video gives 30000/4000 = 7, so events fire while
     * the position reads 7 s, 14 s and 21 s.
     */
    private void reportPlayProgress(int currentPosition, int videoLength) {
        int quarterPositionSeconds = videoLength / 4000;
        int halfPositionSeconds = quarterPositionSeconds * 2;
        int threeQuarterPositionSeconds = quarterPositionSeconds * 3;
        int positionSeconds = currentPosition / 1000;
        if (positionSeconds == quarterPositionSeconds) {
            trackPlayEvent("ad_apk_play_one_quarter");
        }
        if (positionSeconds == halfPositionSeconds) {
            trackPlayEvent("ad_apk_play_one_half");
        }
        if (positionSeconds == threeQuarterPositionSeconds) {
            trackPlayEvent("ad_apk_play_three_quarter");
        }
    }

    /**
     * Same one-post guard as the other polls; cancelExposureCheck clears the flag.
     */
    private void scheduleExposureCheck() {
        if (exposureScheduled) {
            return;
        }
        exposureScheduled = true;
        MainThreadHandler.postDelayed(exposureTask, checkIntervalMs);
    }

    private void cancelExposureCheck() {
        MainThreadHandler.removeCallbacks(exposureTask);
        exposureScheduled = false;
    }

    /**
     * Ends the impression once the view is neither visible enough nor held by the detail screen,
     * then stops this poll.
     */
    private void reportExposure() {
        if (!ExposureChecker.isViewVisible(context, videoView, visibleMinPercent, visibleMinRatio, true)
                && !DetailVideoHolder.isInDetail(videoView)) {
            if (videoView != null) {
                playReporter.reportImpressionEnd(0L, videoView.getCurrentPosition());
            } else {
                playReporter.finishImpression();
            }
            cancelExposureCheck();
        }
    }

    /**
     * Every play milestone goes through the same play tracking event, with only its type string
     * changing.
     */
    private void trackPlayEvent(String type) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("{PLAY_EVENT_TYPE}", type);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_PLAY, params);
    }

    /**
     * Has no effect before the views exist, and createVideoViews always mutes, so an earlier call
     * is overridden.
     */
    @Override
    public void setMute(boolean mute) {
        if (videoView != null) {
            if (mute) {
                videoView.mute();
            } else {
                videoView.unMute();
            }
        }
    }

    @Override
    public boolean isMute() {
        // Reports muted when no view exists, which matches the muted start of a new view.
        return videoView == null || videoView.isMute();
    }

    /**
     * Values outside 0..2 become 1, so an unknown policy auto-plays whenever the view is visible.
     */
    @Override
    public void setAutoPlayPolicy(int autoPlayPolicy) {
        if (autoPlayPolicy < 0
                || autoPlayPolicy > 2) {
            autoPlayPolicy = 1;
        }
        this.autoPlayPolicy = autoPlayPolicy;
    }

    /**
     * Skipped entirely while the detail screen holds the video view, so the player it is showing
     * is not released. Otherwise all polls stop, the impression ends at the current position, the
     * views are released and the close receiver is unregistered.
     */
    @Override
    public void destroy() {
        if (DetailVideoHolder.isInDetail(videoView)) {
            return;
        }
        super.destroy();

        cancelStateCheck();
        cancelProgress();
        cancelVisibilityCheck();
        videoAdListener = null;
        if (videoView != null) {
            playReporter.reportImpressionEnd(0L, videoView.getCurrentPosition());
        } else {
            playReporter.finishImpression();
        }
        if (videoView != null) {
            videoView.releaseVideo();
            videoView = null;
        }
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView = null;
        }
        videoPath = null;
        cancelExposureCheck();
        unregisterCloseReceiver();
    }

    /**
     * Notifying here covers a video that was cached before any listener was set.
     */
    @Override
    public void setVideoAdListener(NativeAd.VideoAdListener listener) {
        videoAdListener = listener;
        notifyVideoCached();
    }

    /**
     * Registers once per ad; a close broadcast from the detail activity reports the detail closing
     * with reason 3 to detailListener.
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (detailListener != null) {
                        detailListener.onAdDetailClosed(NativeVideoAd.this, 3);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(SdkEnvironment.getInstance().getContext())
                .registerReceiver(closeReceiver, new IntentFilter(
                        "com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.ACTION_CLOSE"));
    }

    /**
     * Uses the same application-context LocalBroadcastManager as the registration.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(SdkEnvironment.getInstance().getContext())
                .unregisterReceiver(closeReceiver);
    }

    /**
     * If AdClickHandler accepts the click, only a download retry can follow. Otherwise, when no
     * detail view is already held and the views exist, playback is started if needed, the views
     * are detached and handed to DetailVideoHolder with size, mute and policy, and the detail
     * activity is launched.
     */
    @Override
    public void handleVideoClick() {
        if (AdClickHandler.checkClick(context, adInfo)) {
            if (!autoPlay) {
                handleNoVideo();
            }
            return;
        }

        if (DetailVideoHolder.getMediaView() != null) {
            ARMLog.i("KLEVINSDK_nativeAd", "click video too quick");
            return;
        }
        if (videoView == null || controllerView == null) {
            ARMLog.i("KLEVINSDK_nativeAd", "click video no VideoView");
            return;
        }
        if (playState != PLAY_STATE_PLAYING) {
            startPlayback();
        }

        handleNoVideo();
        controllerView.hideLoading();
        mediaView.removeView(videoView);
        mediaView.removeView(controllerView);

        DetailVideoHolder.setMediaView(mediaView);
        DetailVideoHolder.setVideoView(videoView);
        DetailVideoHolder.setControllerView(controllerView);
        DetailVideoHolder.setControllerListener(controllerListener);
        DetailVideoHolder.setVideoWidth(getAdViewWidth());
        DetailVideoHolder.setVideoHeight(getAdViewHeight());
        DetailVideoHolder.setMute(isMute());
        DetailVideoHolder.setAutoPlayPolicy(autoPlayPolicy);

        Intent i = new Intent();
        i.setClass(context, NativeAdDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("adInfo", adInfo);
        i.putExtra("path", videoPath);
        i.putExtra("posId", posId);
        // Registered before the activity starts, so a close broadcast cannot arrive before the
        // receiver is in place.
        registerCloseReceiver();
        context.startActivity(i);
    }
}
