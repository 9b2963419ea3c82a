/*
 * Shows a video ad inside a template-based express view. It fills an HTML template from a bundled
 * asset with the ad's cover, icon and card text, overlays a close button and a mute button on the
 * host FrameLayout, and wires a VideoController to the ad's play, mute and click handling. The
 * base view drives the lifecycle through overridden hooks: onLoadUrl either hands a local file
 * path to handleAdLoaded, which sets the player path and reports the video as cached, or records
 * that content is missing so a later click can start playback. Player and play-state events are
 * forwarded to the listener given to setVideoListener, and control taps go through one of three
 * listener strategies chosen at construction.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.nativ.view.DetailVideoHolder;
import com.tencent.klevin.ads.widget.nativevideo.TemplateUtils;
import com.tencent.klevin.ads.widget.nativevideo.VideoContainer;
import com.tencent.klevin.ads.widget.nativevideo.VideoController;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.videoplayer.PlayerListeners;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ExposureChecker;
import com.tencent.klevin.utils.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressVideoAd extends BaseNativeExpressAdView implements VideoController.ViewCallback {

    /**
     * Set by resolveAutoPlay; when true, a click that passes AdClickHandler.checkClick does not
     * start a pending play.
     */
    private boolean autoPlay;
    private BaseControlListener controlListener;
    /**
     * Picks the strategy in createControlListener: 1 is click action, 2 is click report, 3 is
     * player control, and anything else falls back to click action. Field initializers run after
     * super() returns, so the constructor sees 1 here.
     */
    private int videoMode = 1;
    /**
     * Read and written only inside the main-thread runnable posted by reportExposure.
     */
    private boolean exposureReported = false;
    /**
     * Created by registerCloseReceiver; once non-null, later registration attempts return early.
     */
    private BroadcastReceiver closeReceiver;

    /**
     * One instance serves as both MediaPlayerListener and PlaybackCallback; kept so destroy can
     * drop it.
     */
    private VideoStateListener playerListener;

    /**
     * Common type for the three strategies, so controlListener can hold any of them.
     */
    private abstract class BaseControlListener implements VideoController.ControlCallback {
    }

    /**
     * Strategy 3: taps control the player itself, and only a tap on a paused video counts as an ad
     * click.
     */
    private class PlayerControlListener extends BaseControlListener {
        @Override
        public void onVideoClick() {
            VideoController controller = getVideoController();
            if (controller == null) {
                return;
            }

            // Flags the pause as user-made before pausing, then refreshes the controls to show the
            // paused state.
            if (controller.isPlaying()) {
                controller.setUserPaused(true);
                controller.pause();

                updateControls();
            } else {
                // A tap while the player is neither playing nor paused, such as before the first
                // start, does nothing.
                if (controller.isPaused()) {
                    handleVideoClick();
                }
            }
        }

        @Override
        public void onPlayToggle(boolean stop) {
            VideoController controller = getVideoController();
            if (controller == null) {
                return;
            }
            if (stop) {
                controller.setUserPaused(true);
                controller.pause();
            } else {
                // Resumes only from the paused state; any other state leaves the player unchanged.
                if (controller.isPaused()) {
                    controller.resume();
                }
            }

            updateControls();
        }

        @Override
        public void onRetryClick() {
            // Only starts playback when no local file is set and content was reported missing; see
            // startPendingPlay.
            startPendingPlay();

            updateControls();
        }
    }

    /**
     * Strategy 1 and the default: every control action is treated as a tap on the video.
     */
    private class ClickActionListener extends BaseControlListener {
        @Override
        public void onVideoClick() {
            handleVideoClick();
        }

        @Override
        public void onPlayToggle(boolean stop) {
            handleVideoClick();
        }

        @Override
        public void onRetryClick() {
            handleVideoClick();
        }
    }

    /**
     * Strategy 2: every control action reports an ad click and then finishes the ad.
     */
    private class ClickReportListener extends BaseControlListener {
        @Override
        public void onVideoClick() {
            reportClick();
        }

        @Override
        public void onPlayToggle(boolean stop) {
            reportClick();
        }

        @Override
        public void onRetryClick() {
            reportClick();
        }
    }

    /**
     * Relays start and pause from the controller to the base class hooks.
     */
    private class PlayStateListener implements VideoController.PlayStateCallback {

        @Override
        public void onStarted() {
            onPlayStart();
        }

        @Override
        public void onPaused() {
            onPlayPause();
        }
    }

    /**
     * Forwards player events to adListener and drops them when no listener is set; prepared and
     * buffering events are ignored.
     */
    private class VideoStateListener implements PlayerListeners.MediaPlayerListener, VideoController.PlaybackCallback {

        @Override
        public void onVideoStart() {
            if (adListener != null) {
                adListener.onVideoStartPlay();
            }
        }

        @Override
        public void onVideoPrepared() {
        }

        @Override
        public void onVideoPause() {
            if (adListener != null) {
                adListener.onVideoPaused();
            }
        }

        /**
         * Resume is reported as a start, so the listener gets onVideoStartPlay both for the first
         * start and for each resume.
         */
        @Override
        public void onVideoResume() {
            if (adListener != null) {
                adListener.onVideoStartPlay();
            }
        }

        @Override
        public void onVideoBuffering() {
        }

        @Override
        public void onProgressUpdate(long currPos, long duration) {
            if (adListener != null) {
                adListener.onProgressUpdate(currPos, duration);
            }
        }

        @Override
        public void onVideoComplete() {
            if (adListener != null) {
                adListener.onVideoComplete();
            }
        }

        @Override
        public void onVideoError(int errorType, int errorCode) {
            if (adListener != null) {
                adListener.onVideoError(errorType, errorCode);
            }
        }
    }

    /**
     * The control strategy is chosen once here; bindVideoView installs it only if it is non-null
     * at that point.
     */
    public NativeExpressVideoAd(FrameLayout layout, AdInfo adInfo, Sspservice.Position position) {
        super(layout, adInfo, position);
        createControlListener();
    }

    /**
     * Maps videoMode to a strategy; an unknown mode gets the same ClickActionListener as mode 1.
     */
    private void createControlListener() {
        switch (videoMode) {
            case 1: {
                controlListener = new ClickActionListener();
                break;
            }
            case 2: {
                controlListener = new ClickReportListener();
                break;
            }
            case 3: {
                controlListener = new PlayerControlListener();
                break;
            }
            default: {
                controlListener = new ClickActionListener();
                break;
            }
        }
    }

    /**
     * Receives the forwarded video events; every use checks it for null first.
     */
    private ExpressAdContainer.ExpressVideoListener adListener;

    @Override
    protected void setVideoListener(ExpressAdContainer.ExpressVideoListener listener) {
        adListener = listener;
    }

    /**
     * Path of the verified local video file; once non-empty, startPendingPlay returns without
     * doing anything.
     */
    private String localUrl;

    /**
     * Set when onLoadUrl gets an empty URL; lets a later click or retry start playback through
     * playVideo.
     */
    private boolean contentMissing;

    private ImageView muteButton;

    /**
     * Adds the mute button after the base views are set up and returns the base result unchanged.
     */
    @Override
    public boolean initViews() {
        boolean ret = super.initViews();
        addMuteButton();
        return ret;
    }

    /**
     * Replaces the base close button with a 24dp icon 8dp from the top-left corner; bringToFront
     * keeps it above the layout's other children.
     */
    @Override
    protected void addCloseButton() {
        closeButton = new ImageView(layout.getContext());
        int btnShort = DisplayUtils.dipToPx(layout.getContext(), 24);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btnShort, btnShort);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.topMargin = DisplayUtils.dipToPx(layout.getContext(), 8);
        lp.leftMargin = DisplayUtils.dipToPx(layout.getContext(), 8);
        closeButton.setImageResource(R.mipmap.klevin_nativeexpress_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Current player position cast to int for the tracking map, or 0 when there is
                    // no controller.
                    int playTime = (int) getPlayDuration();
                    HashMap<String, Object> extInfo = new HashMap<>(2);
                    extInfo.put("{SKIP_EVENT_TYPE}", 1);
                    extInfo.put("{PLAY_DURATION}", playTime);
                    adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, extInfo);

                    // The close is tracked before closeAd runs; an exception from either is
                    // reported instead of escaping the click handler.
                    closeAd();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
        layout.addView(closeButton, lp);
        closeButton.bringToFront();
    }

    /**
     * Places a 24dp mute toggle 8dp from the top-right corner, across from the close button.
     */
    private void addMuteButton() {
        muteButton = new ImageView(layout.getContext());
        muteButton.setVisibility(View.VISIBLE);
        int size = DisplayUtils.dipToPx(layout.getContext(), 24);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = lp.rightMargin = DisplayUtils.dipToPx(layout.getContext(), 8);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    toggleMute();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
        // The icon is set before the view is attached, from the controller state or from the base
        // muted flag.
        refreshMuteIcon();
        layout.addView(muteButton, lp);
    }

    /**
     * Flips the controller's mute state; with no controller nothing changes, but the icon is still
     * refreshed from the base flag.
     */
    private void toggleMute() {
        VideoController controller = getVideoController();
        if (controller != null) {
            if (controller.isMuted()) {
                controller.setMuted(false);
            } else {
                controller.setMuted(true);
            }
        }

        refreshMuteIcon();
    }

    private void refreshMuteIcon() {
        // isMuted falls back to the base muted field when no controller exists.
        boolean mute = isMuted();
        if (muteButton != null) {
            muteButton.setImageResource(mute ? R.mipmap.klevin_mute_on : R.mipmap.klevin_mute_off);
        }
    }

    private VideoController getVideoController() {
        return videoContainer == null ? null : videoContainer.getController();
    }

    /**
     * Configures the controller after the base class has bound the container.
     */
    @Override
    protected void bindVideoView(VideoContainer videoView) {
        super.bindVideoView(videoView);
        VideoController controller = getVideoController();
        if (controller != null) {
            // Play-with-download needs API 23 (M) or higher and the ad's own permission; below API
            // 23 it is always off.
            boolean enableDownload = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && adInfo.enablePlayWithDownload();
            controller.setPlayWithDownload(enableDownload);

            controller.setViewCallback(this);
            controller.setPlayStateCallback(new PlayStateListener());

            playerListener = new VideoStateListener();
            // The casts pick the setter meant for each interface, since the same object implements
            // both.
            controller.setPlayerListener((PlayerListeners.MediaPlayerListener) playerListener);
            controller.setPlaybackCallback((VideoController.PlaybackCallback) playerListener);

            // Guarded because destroy sets controlListener to null.
            if (controlListener != null) {
                controller.setControlCallback(controlListener);
            }
        }
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Values outside 0..1 are treated as 0. 0 always autoplays, and 1 autoplays only when the
     * network type is 1. Example: info 7 becomes 0, so autoPlay is true; info 1 on network type 2
     * gives false.
     */
    @Override
    protected boolean resolveAutoPlay(int info) {
        int autoPlayInfo = info;
        if (autoPlayInfo < 0 || autoPlayInfo > 1) {
            autoPlayInfo = 0;
        }
        autoPlay = (autoPlayInfo == 0
                || NetworkUtils.getNetworkIntType(SdkEnvironment.getInstance().getContext()) == 1);
        return autoPlay;
    }

    /**
     * Returns the text of the bundled template asset, which fillTemplate then fills in.
     */
    @Override
    protected String getTemplateUrl() {
        return FileUtils.readAssetFile(SdkEnvironment.getInstance().getContext(), "klevin.nativeexpress/index.html");
    }

    /**
     * An empty template gives an empty result. Cover, title, description and button keys are only
     * added when their data exists, so missing placeholders are left to TemplateUtils.
     */
    @Override
    protected String fillTemplate(String template) {
        if (TextUtils.isEmpty(template)) {
            return "";
        }
        AdImageInfo coverInfo = null;
        Map<String, String> params = new HashMap<>(5);
        if (adInfo != null) {
            coverInfo = adInfo.getVideoInfo().getCoverInfo();
            if (coverInfo != null) {
                params.put("{IMAGE_URL}", coverInfo.getUrl());
            }
            // Unlike the cover and card keys, the icon key is added whenever adInfo exists, with
            // no check on its source.
            params.put("{APP_ICON_URL}", adInfo.getAppIconUrl());

            AdICardInfo iCardInfo = adInfo.getICardInfo();
            if (iCardInfo != null) {
                params.put("{TITLE}", iCardInfo.getTitle());
                params.put("{DESCRIPTION}", iCardInfo.getDesc());
                params.put("{BTN_LABEL}", iCardInfo.getBtnLabel());
            }
        }
        return TemplateUtils.replace(template, params);
    }

    /**
     * A missing file shows AD_FILE_NOT_EXIST on the controller and leaves localUrl unset. Only an
     * existing file is handed to the player and counts as cached.
     */
    @Override
    protected void handleAdLoaded(String videoUrl) {
        super.handleAdLoaded(videoUrl);
        VideoController controller = getVideoController();
        if (!FileUtils.isFileExists(videoUrl)) {
            ARMLog.e("KLEVINSDK_nativeAd", "handleAdLoaded file not exist, url: " + videoUrl);
            if (controller != null) {
                AdErrorCode err = AdErrorCode.AD_FILE_NOT_EXIST;
                controller.showError(err.code, err.message);
            }
        } else {
            localUrl = videoUrl;
            if (controller != null) {
                controller.setVideoPath(videoUrl);
            }

            reportExposure();
        }
    }

    /**
     * An empty URL does not fail the ad; it marks the content as missing so that a click can call
     * playVideo later.
     */
    @Override
    protected void onLoadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            handleAdLoaded(url);
        } else {
            contentMissing = true;
        }
    }

    @Override
    protected void handleAdLoadError(int errorCode, String errorMsg) {
        ARMLog.e("KLEVINSDK_nativeAd", "handleAdLoadError err: " + errorCode + ", msg: " + errorMsg);
        super.handleAdLoadError(errorCode, errorMsg);
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.showError(errorCode, errorMsg);
        }

        // With play-with-download enabled, the error is only shown on the controller and
        // notifyError is skipped.
        if (!adInfo.enablePlayWithDownload()) {
            notifyError(errorCode, errorMsg);
        }
    }

    /**
     * Mirrors each state change into the controller after the base handling.
     */
    @Override
    protected void onPlayStateChanged(int state) {
        super.onPlayStateChanged(state);
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    /**
     * Updates the base flag, the controller and the icon so all three agree.
     */
    @Override
    public void setMuted(boolean value) {
        super.setMuted(value);
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.setMuted(value);
        }
        refreshMuteIcon();
    }

    public boolean isMuted() {
        boolean mute;
        VideoController controller = getVideoController();
        if (controller != null) {
            mute = controller.isMuted();
        } else {
            mute = muted;
        }

        return mute;
    }

    /**
     * Pausing the host also pauses the video, after the base handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * Exposure is measured on the whole layout against the base visibleRatio and visibleDuration
     * thresholds.
     */
    @Override
    protected boolean checkExposure() {
        return ExposureChecker.isViewVisible(SdkEnvironment.getInstance().getContext(),
                layout,
                visibleRatio,
                visibleDuration,
                true);
    }

    /**
     * Returns 0 when there is no layout.
     */
    @Override
    protected int getViewWidth() {
        return layout != null ? layout.getWidth() : 0;
    }

    /**
     * Returns 0 when there is no layout.
     */
    @Override
    protected int getViewHeight() {
        return layout != null ? layout.getHeight() : 0;
    }

    /**
     * Current controller position, or 0 without a controller; close and click tracking use it as
     * the play duration.
     */
    @Override
    protected long getPlayDuration() {
        VideoController controller = getVideoController();
        return controller != null ? controller.getCurrentPosition() : 0;
    }

    private void reportExposure() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posting to the main thread keeps the flag check and the listener call on one
                    // thread. The flag makes onVideoCached fire at most once, even when
                    // handleAdLoaded runs again.
                    if (adListener != null && !exposureReported) {
                        adListener.onVideoCached();
                        exposureReported = true;
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    @Override
    protected void onVideoClicked() {
        handleVideoClick();
    }

    @Override
    protected void onVideoClosed() {
        finishAd();
    }

    /**
     * Tracks the click with the play duration as a long, not the int the close handler uses, then
     * passes the click to AdClickHandler and finishes the ad.
     */
    private void reportClick() {
        HashMap<String, Object> extInfo = new HashMap<>(2);
        extInfo.put("{CLICK_EVENT_TYPE}", "ad_click");
        extInfo.put("{PLAY_DURATION}", getPlayDuration());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, extInfo);

        AdClickHandler.handleClick(adInfo, null, null);

        finishAfterClick();
    }

    /**
     * Every click path refreshes the controls after handling the click.
     */
    private void handleVideoClick() {
        handleClick();
        updateControls();
    }

    /**
     * If checkClick returns true, only a non-autoplay ad starts a pending play. Otherwise, when
     * DetailVideoHolder already holds a media view, the tap is only logged. If it holds none,
     * playback starts, and if the container has opened its detail view, a receiver is registered
     * for that view's close.
     */
    private void handleClick() {
        if (AdClickHandler.checkClick(SdkEnvironment.getInstance().getContext(), adInfo)) {
            if (!autoPlay) {
                startPendingPlay();
            }
        } else {
            if (DetailVideoHolder.getMediaView() != null) {
                ARMLog.d("KLEVINSDK_nativeAd", "click video too quick");
            } else {
                startPendingPlay();
                if (videoContainer != null) {
                    if (videoContainer.isDetailOpened()) {
                        registerCloseReceiver();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when a local file is already set, or when content was never reported missing.
     * Example: with localUrl empty and contentMissing true, the controller shows loading and then
     * playVideo runs.
     */
    private void startPendingPlay() {
        if (!TextUtils.isEmpty(localUrl)) {// already loaded
            return;
        }
        if (contentMissing) {
            VideoController controller = getVideoController();
            if (controller != null) {
                controller.showLoading();
            }
            playVideo();
        }
    }

    /**
     * Registers at most once while the field is set; each close broadcast from the detail activity
     * becomes notifyEvent(3), with exceptions reported rather than thrown.
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    notifyEvent(3);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        };
        IntentFilter closeFilter = new IntentFilter("com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.ACTION_CLOSE");
        LocalBroadcastManager.getInstance(SdkEnvironment.getInstance().getContext())
                .registerReceiver(closeReceiver, closeFilter);
    }

    /**
     * Does nothing if registration never happened.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }

        LocalBroadcastManager.getInstance(SdkEnvironment.getInstance().getContext())
                .unregisterReceiver(closeReceiver);
    }

    /**
     * Callbacks are cleared on the controller first so it stops calling into this view. Then the
     * listener references, the mute button and the receiver are released, and the base teardown
     * runs last.
     */
    @Override
    public void destroy() {
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.setPlayStateCallback((VideoController.PlayStateCallback) null);
            controller.setPlayerListener((PlayerListeners.MediaPlayerListener) null);
            controller.setPlaybackCallback((VideoController.PlaybackCallback) null);
            controller.setControlCallback((VideoController.ControlCallback) null);
        }

        if (playerListener != null) {
            playerListener = null;
        }

        if (controlListener != null) {
            controlListener = null;
        }

        if (muteButton != null) {
            ViewParent parent = muteButton.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(muteButton);
            }
            muteButton = null;
        }

        unregisterCloseReceiver();

        super.destroy();
    }
}
