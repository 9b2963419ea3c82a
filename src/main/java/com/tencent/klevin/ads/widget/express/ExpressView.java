/*
 * Only a namespace: the private constructor keeps it from being instantiated, and its single
 * nested interface is what an express ad's view reports through.
 */
package com.tencent.klevin.ads.widget.express;

/**
 * The callback types of an express ad's view.
 */
public final class ExpressView {

    private ExpressView() {
    }

    /**
     * What the ad's view tells the view the app holds: shown, clicked, closed, its detail page
     * closed, and the size (px) its content takes.
     */
    public interface InteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdDetailClosed(int type);

        void onLayout(int width, int height);
    }
}
