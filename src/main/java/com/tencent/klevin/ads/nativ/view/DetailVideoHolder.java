/*
 * Keeps, in static fields shared across the whole process, the player a native video ad lends to
 * its detail page, along with the video's size, mute flag and auto-play policy that the page reads
 * when it opens. Nothing here checks threads or owners, so whoever sets a field last wins. clear
 * drops only the view and listener references.
 */
package com.tencent.klevin.ads.nativ.view;

import android.view.View;

import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;

/**
 * Hands a native video ad's player over to NativeAdDetailActivity: the ad puts its media view,
 * video view and controller here before it starts the page, the page takes the two views into its
 * own layout, and gives them back and clears the holder when it closes. While the holder has a
 * media view a detail page is open, and the ad leaves playback to it.
 */
public final class DetailVideoHolder {
    private static NativeMediaView mediaView;
    private static View videoView;
    private static KlevinVideoControllerView controllerView;
    private static KlevinVideoControllerView.ControllerListener controllerListener;
    /**
     * Zero means the size is unknown; the detail page then falls back to a 16:9 height.
     */
    private static int videoWidth;
    private static int videoHeight;
    /**
     * Starts true, so a page opened before any setMute call starts muted.
     */
    private static boolean mute = true;
    /**
     * Starts at 1, which NativeAdDetailActivity.onResume treats as play on resume.
     */
    private static int autoPlayPolicy = 1;

    private DetailVideoHolder() {
    }

    /**
     * Whether this video view is the one the open detail page shows.
     */
    public static boolean isInDetail(View view) {
        // Also needs a media view, so a video view set without one is not counted as being in the
        // detail page.
        return view != null && mediaView != null && view == videoView;
    }

    public static NativeMediaView getMediaView() {
        return mediaView;
    }

    public static void setMediaView(NativeMediaView view) {
        mediaView = view;
    }

    public static View getVideoView() {
        return videoView;
    }

    public static void setVideoView(View view) {
        videoView = view;
    }

    public static KlevinVideoControllerView getControllerView() {
        return controllerView;
    }

    public static void setControllerView(KlevinVideoControllerView view) {
        controllerView = view;
    }

    public static KlevinVideoControllerView.ControllerListener getControllerListener() {
        return controllerListener;
    }

    public static void setControllerListener(KlevinVideoControllerView.ControllerListener listener) {
        controllerListener = listener;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static void setVideoWidth(int width) {
        videoWidth = width;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static void setVideoHeight(int height) {
        videoHeight = height;
    }

    public static boolean isMute() {
        return mute;
    }

    public static void setMute(boolean value) {
        mute = value;
    }

    public static int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public static void setAutoPlayPolicy(int policy) {
        autoPlayPolicy = policy;
    }

    /**
     * Size, mute and policy survive clear, so the next page opened reads the last values unless
     * they are set again.
     */
    public static void clear() {
        mediaView = null;
        videoView = null;
        controllerView = null;
        controllerListener = null;
    }
}
