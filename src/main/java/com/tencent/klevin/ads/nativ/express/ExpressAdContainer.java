/*
 * Declares the callbacks an express ad's container receives: one set for whether rendering
 * succeeded or failed, and one for each stage of the ad video's loading and playback.
 */
package com.tencent.klevin.ads.nativ.express;

/**
 * The view an express ad renders into (NativeExpressAdView), with the callbacks its renderer
 * (BaseNativeExpressAdView) gives it.
 */
public interface ExpressAdContainer {

    interface ExpressRenderListener {
        /**
         * The content is up; the size comes from the ad size or from onLayout.
         */
        void onRenderReady();

        void onRenderFailed(int code, String message);
    }

    interface ExpressVideoListener {
        void onVideoCached();

        void onVideoLoad();

        void onVideoError(int what, int extra);

        void onVideoStartPlay();

        void onVideoPaused();

        void onProgressUpdate(long current, long duration);

        void onVideoComplete();
    }
}
