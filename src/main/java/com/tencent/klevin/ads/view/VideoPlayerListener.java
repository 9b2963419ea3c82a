/*
 * Passes the player's events on to SplashAdView. Start and pause keep the view's paused flag in
 * step, and prepare pushes the view's mute state. Completion marks the video finished and
 * schedules the close. A play error stops the exposure check and then ends the splash with the
 * video play error code.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.base.videoplayer.VideoPlayer;

/**
 * The splash view's video events: the mute state goes to the player once it is prepared, the end
 * of the video closes the splash, and a video that can't play ends it with an error.
 */
class VideoPlayerListener implements VideoPlayer.MediaPlayerListener {
    private final SplashAdView splashAdView;

    VideoPlayerListener(SplashAdView splashAdView) {
        this.splashAdView = splashAdView;
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onStarted() {
        splashAdView.paused = false;
    }

    @Override
    public void onPaused() {
        splashAdView.paused = true;
    }

    @Override
    public void onPrepared() {
        splashAdView.updateMuteState();
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onVideoComplete() {
        splashAdView.videoFinished = true;
        splashAdView.scheduleClose();
    }

    @Override
    public void onVideoError(int what, int extra) {
        splashAdView.stopExposureCheck();
        splashAdView.onAdError(AdErrorCode.AD_VIDEO_PLAY_ERROR.code, AdErrorCode.AD_VIDEO_PLAY_ERROR.message);
    }
}
