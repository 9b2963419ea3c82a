/*
 * Declares the native video layer that a web ad page fills, lays out and drives. The ad's data and
 * the listener setters come first, buildVideoView then lays out the view that getView returns, and
 * play, pause, autoPlay and the download result move it through playback until release. Its nested
 * listeners carry what the layer reports back: shown or hidden, progress as position and duration,
 * and taps on the ad, the action button or the play control.
 */
package com.tencent.klevin.ads.widget.nativevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.videoplayer.PlayerListeners;

/**
 * The native video layer of a web ad: the page places it (buildVideoView) and drives it; it plays
 * the ad's downloaded video or streams it through the video cache, plays and pauses by visibility,
 * and hands its player to the detail page.
 */
public interface NativeVideoController {

    interface StatusListener {
        void onShow();

        void onHide();
    }

    interface ProgressListener {
        void onProgressUpdate(int position, int duration);
    }

    interface ClickListener {
        void onAdClick();

        void onActionClick();

        void onPlayClick(boolean playing);
    }

    /**
     * Asked before a video without a downloaded file is streamed by auto-play.
     */
    interface PlayCondition {
        /**
         * VideoController backs this with its ViewCallback.isAutoPlay, and passes null when it is
         * given no callback.
         */
        boolean canPlay();
    }

    void setAdData(Context context, AdInfo adInfo, ViewGroup container);

    void setStatusListener(StatusListener listener);

    void setPlayerListener(PlayerListeners.MediaPlayerListener listener);

    void setProgressListener(ProgressListener listener);

    void setClickListener(ClickListener listener);

    void setDownloadEnabled(boolean enabled);

    void setPlayCondition(PlayCondition condition);

    void buildVideoView(int x, int y, int width, int height);

    View getView();

    long getCurrentPosition();

    void play();

    void setPlayPolicy(int playPolicy);

    void autoPlay();

    void onDownloadResult(String url);

    void resetController();

    void onCoverReady(int width, String url);

    /**
     * VideoController passes its userPaused flag here and clears it after every call, so true
     * marks a pause the user asked for.
     */
    void pause(boolean byUser);

    void setSoundEnabled(boolean enabled);

    boolean isSoundEnabled();

    void release();

    boolean isPlaying();

    boolean isVisibleOnScreen();

    void showController();

    boolean openDetailPage();
}
