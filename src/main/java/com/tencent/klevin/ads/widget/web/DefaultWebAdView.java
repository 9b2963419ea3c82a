/*
 * Loads an ad's rendered HTML into a WebView that it adds to a container, and turns page events
 * into calls on a WebAdListener. Call init first, then the setters, then load. The ready and
 * timedOut flags, both reset by each load, decide which event wins. Whichever of page finished or
 * timeout comes first is acted on, and the other is ignored. The timeout runnable is posted on the
 * main thread handler, and every path that ends a load removes it.
 */
package com.tencent.klevin.ads.widget.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.stat.WebAdStat;
import com.tencent.klevin.ads.widget.render.RenderTimeoutListener;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.utils.MainThreadHandler;

/**
 * The web ad in a WebView added to its container: the rendered template loaded as the page; ready
 * when the page has finished (then shown, if auto show), failed when it can't load or doesn't
 * finish within the render timeout. A tap on the page is the ad's call to action.
 */
public class DefaultWebAdView implements WebAdView {
    private static final String TAG = "KLEVINSDK_webAd";

    private final Context context;
    private final ViewGroup container;
    private final AdInfo adInfo;
    private final AdSize adSize;
    private WebView webView;
    private WebAdListener listener;
    /**
     * Gets the timeout report, while the WebAdListener gets ready, failure, impression and click.
     */
    private RenderTimeoutListener renderTimeoutListener;
    /**
     * In ms; zero or less means load posts no timeout.
     */
    private long renderTimeout;
    private String renderedHtml;
    private String template;
    private String adType;
    /**
     * Defaults to true, so a finished page shows the container and reports an impression unless
     * the caller turns this off.
     */
    private boolean autoShow = true;
    /**
     * True only between the page finishing and the next load; it gates clicks and repeated finish
     * events.
     */
    private boolean ready;
    /**
     * Set when the timeout fires first, so a finish that arrives later is ignored.
     */
    private boolean timedOut;
    private long loadStart;
    /**
     * Counts every load on this view and is passed to the timeout report, so repeated attempts can
     * be told apart.
     */
    private long loadCount;

    /**
     * @param adSize the ad's size in dp; -1 fills the container
     * @param extra  unused here
     */
    public DefaultWebAdView(Context context, ViewGroup container, AdInfo adInfo, AdSize adSize, String extra) {
        this.context = context;
        this.container = container;
        this.adInfo = adInfo;
        this.adSize = adSize;
    }

    private WebAdStat stat() {
        return adInfo.getAdStat().getWebAdStat();
    }

    /**
     * Creates the WebView in the container; false when it can't be created.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public boolean init() {
        // The create start and end stats bracket only the WebView's construction and its addition
        // to the container; a failed construction records no end.
        stat().recordCreateStart();
        try {
            webView = new WebView(context);
        } catch (Throwable t) {
            ARMLog.e(TAG, "create webview failed: " + t.getMessage());
            return false;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onRendered();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources such as images or scripts are ignored; only a failing
                // main page fails the ad.
                if (request.isForMainFrame()) {
                    onFailed(AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, String.valueOf(error.getDescription()));
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps before the page has finished are not treated as clicks.
                if (event.getAction() == MotionEvent.ACTION_UP && ready && listener != null) {
                    listener.onClickAd(0);
                }
                // Returning false leaves the event to the WebView, so the page still gets its own
                // touch handling.
                return false;
            }
        });
        // Each dimension is converted on its own, so one can fill the container while the other
        // has a fixed size.
        container.addView(webView, new FrameLayout.LayoutParams(size(adSize.getWidth()), size(adSize.getHeight())));
        stat().recordCreateEnd();
        return true;
    }

    private int size(float dp) {
        // For example, -1 gives MATCH_PARENT, while 300 is converted from dp to pixels for the
        // device's density.
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : DisplayUtils.dipToPx(context, dp);
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** The ad kind's name in the logs, e.g. "EncourageAD". */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public void setWebAdListener(WebAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRenderTimeout(long timeoutMs) {
        this.renderTimeout = timeoutMs;
    }

    @Override
    public void setRenderTimeoutListener(RenderTimeoutListener listener) {
        this.renderTimeoutListener = listener;
    }

    @Override
    public void setRenderedHtml(String html) {
        this.renderedHtml = html;
    }

    @Override
    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public void load() {
        // Covers load before init, after a failed init, and after destroy; in each case the
        // listener gets the create-failed code.
        if (webView == null) {
            onFailed(AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, AdErrorCode.AD_CREATE_WEBVIEW_FAILED.message);
            return;
        }
        // Resetting both flags lets a second load report ready or timeout again, even after an
        // earlier one finished or timed out.
        ready = false;
        timedOut = false;
        loadCount++;
        loadStart = SystemClock.elapsedRealtime();
        stat().recordRenderStart();
        ARMLog.d(TAG, adType + " load web ad, template " + (template != null ? template.length() : 0) + " chars");
        // The filled HTML is loaded with a null base URL; setTemplate's text only appears as its
        // length in the log above.
        webView.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", null);
        if (renderTimeout > 0) {
            MainThreadHandler.postDelayed(timeoutRunnable, renderTimeout);
        }
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The page already finished, or the view was destroyed, so nothing has timed out.
            if (ready || webView == null) {
                return;
            }
            timedOut = true;
            // stopLoading is called before the report, so a late onPageFinished finds timedOut set
            // and does nothing.
            webView.stopLoading();
            if (renderTimeoutListener != null) {
                renderTimeoutListener.onTimeout(renderTimeout, SystemClock.elapsedRealtime() - loadStart, loadCount,
                        AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, "render timeout");
            }
        }
    };

    private void onRendered() {
        // onPageFinished can fire more than once per load; this check lets onAdReady fire only
        // once.
        if (ready || timedOut || webView == null) {
            return;
        }
        ready = true;
        // The pending timeout is cancelled before listeners run, so it cannot fire after the ad
        // was reported ready.
        MainThreadHandler.removeCallbacks(timeoutRunnable);
        stat().recordRenderEnd();
        if (listener != null) {
            listener.onAdReady();
        }
        // Without auto show, the container's visibility is left as it is and no impression is
        // reported here.
        if (autoShow) {
            container.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    private void onFailed(int code, String message) {
        // The timeout is cancelled first, so a failed load does not also produce a timeout report.
        MainThreadHandler.removeCallbacks(timeoutRunnable);
        if (listener != null) {
            listener.onAdLoadFailed(code, message);
        }
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void destroy() {
        // After this, webView is null; a later load reports create failure, and any finish event
        // or pending timeout returns early.
        MainThreadHandler.removeCallbacks(timeoutRunnable);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
