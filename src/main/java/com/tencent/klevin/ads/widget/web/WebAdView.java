/*
 * Describes a web-rendered ad: its listener, the render timeout, the filled HTML and the raw
 * template. load starts rendering, getWebView exposes the view to add or measure, and destroy ends
 * it.
 */
package com.tencent.klevin.ads.widget.web;

import android.view.View;

import com.tencent.klevin.ads.widget.render.RenderTimeoutListener;

/**
 * An ad drawn by a web page: the template filled with the ad's data, rendered in a WebView.
 */
public interface WebAdView {
    void setWebAdListener(WebAdListener listener);

    /**
     * In ms; DefaultWebAdView posts no timeout when this is zero or less.
     */
    void setRenderTimeout(long timeoutMs);

    void setRenderTimeoutListener(RenderTimeoutListener listener);

    /**
     * The template with the ad's data filled in: what is shown.
     */
    void setRenderedHtml(String html);

    /**
     * The template as it came (kept for the logs).
     */
    void setTemplate(String template);

    /**
     * Call after the setters; the result arrives through the listeners.
     */
    void load();

    View getWebView();

    void destroy();

    interface WebAdListener {
        void onAdReady();

        void onAdLoadFailed(int error, String message);

        void onAdImpression();

        /**
         * @param clickType 0: the ad's call to action (download); other types close
         */
        void onClickAd(int clickType);

        void onClickClose();
    }
}
