/*
 * Defines what an app gets for each express ad: bidding data and notices, the rendered view,
 * render control, and listeners for render, interaction, video and app download events.
 */
package com.tencent.klevin.ads.ad;

import android.view.View;

import com.tencent.klevin.listener.AdLoadListener;

import java.util.List;

/**
 * A native express ad: the SDK renders it (template or video) into a view of the size the app
 * asks for. Loaded through the native express ad loader.
 */
public abstract class NativeExpressAd {

    public abstract String getRequestId();

    public abstract String getCreativeId();

    public abstract int getPromotedType();

    public abstract int getECPM();

    public abstract void sendWinNotificationWithPrice(int secondPrice);

    public abstract void sendLossNotificationWithWinnerPrice(int winnerPrice, int reason, String adnId);

    public abstract View getAdView();

    public abstract boolean isVideoAd();

    public abstract void setAdSize(AdSize adSize);

    public abstract void render();

    public abstract void destroy();

    public abstract void setAutoPlayPolicy(int policy);

    public abstract void setDownloadListener(AppDownloadListener listener);

    public abstract void setVideoAdListener(VideoAdListener listener);

    public abstract void setInteractionListener(AdInteractionListener listener);

    /**
     * Loading delivers a list, so one request may yield several express ads.
     */
    public interface NativeExpressAdLoadListener extends AdLoadListener<List<NativeExpressAd>> {
    }

    public interface AdInteractionListener {
        /**
         * Success reports the view with its width and height; failure reports the view with a code
         * and message instead.
         */
        void onRenderSuccess(View view, float width, float height);

        void onRenderFailed(View view, int code, String msg);

        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose(View view);

        /**
         * Unlike the other callbacks this carries no view, only the type of the detail that
         * closed.
         */
        void onAdDetailClosed(int type);
    }

    /**
     * Every video callback carries the view it concerns, unlike the native ad's video listener,
     * whose error callback carries only the two codes.
     */
    public interface VideoAdListener {
        void onVideoCached(View view);

        void onVideoLoad(View view);

        void onVideoError(View view, int what, int extra);

        void onVideoStartPlay(View view);

        void onVideoPaused(View view);

        /**
         * Progress carries the current position and the total length along with the view.
         */
        void onProgressUpdate(View view, long current, long duration);

        void onVideoComplete(View view);
    }
}
