/*
 * Defines what an app gets for each native ad: its content, its media view and size, registration
 * of click views, video controls, and listener types for loading, interaction and video events.
 */
package com.tencent.klevin.ads.ad;

import android.view.View;

import com.tencent.klevin.listener.AdLoadListener;

import java.util.List;

/**
 * A native ad: the app lays out its title and images or video itself and registers the views that
 * react to clicks. Loaded through the native ad loader.
 */
public abstract class NativeAd {

    public abstract String getTitle();

    public abstract List<NativeImage> getImageList();

    /**
     * The ad's media view (image or video) to place in the app's layout.
     */
    public abstract View getAdView();

    public abstract int getAdViewWidth();

    public abstract int getAdViewHeight();

    /**
     * The app passes its root ad view and the views that count as clicks; the second form also
     * takes creative views.
     */
    public abstract void registerAdInteractionViews(View adView, List<View> clickViews,
                                                    AdInteractionListener listener);

    public abstract void registerAdInteractionViews(View adView, List<View> clickViews,
                                                    List<View> creativeViews, AdInteractionListener listener);

    public abstract void setMute(boolean mute);

    public abstract boolean isMute();

    public abstract void setAutoPlayPolicy(int policy);

    public abstract void setVideoAdListener(VideoAdListener listener);

    public abstract void destroy();

    /**
     * Loading delivers a list, so one request can return several native ads.
     */
    public interface NativeAdLoadListener extends AdLoadListener<List<NativeAd>> {
    }

    public interface AdInteractionListener {
        void onAdShow(NativeAd ad);

        void onAdClick(NativeAd ad, View view);

        void onAdError(NativeAd ad, int code, String msg);

        void onAdDetailClosed(NativeAd ad, int type);
    }

    public interface VideoAdListener {
        void onVideoCached(NativeAd ad);

        void onVideoLoad(NativeAd ad);

        void onVideoError(int what, int extra);

        void onVideoStartPlay(NativeAd ad);

        void onVideoPaused(NativeAd ad);

        /**
         * Each update carries the current position and the total length as a pair.
         */
        void onProgressUpdate(long current, long duration);

        void onVideoComplete(NativeAd ad);
    }
}
