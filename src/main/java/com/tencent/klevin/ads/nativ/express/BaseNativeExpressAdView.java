/*
 * Drives one express ad view through a fixed order: isReady builds the views once, resume loads
 * the filled template, the page's load callback shows the ad and starts exposure polling, and
 * finishAd, closeAd or destroy ends it. Flags keep that order: viewsInitialized and resumed make
 * setup run once, failed blocks showing after any render error, shown and ended decide whether a
 * reattach restarts polling, and exposed keeps the impression to one. Subclasses supply the
 * template and its filling, the close button, the exposure test and the view size, and may
 * override the video hooks, which do little here. Polling and video callbacks are posted through
 * MainThreadHandler.
 */
package com.tencent.klevin.ads.nativ.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.express.ExpressView;
import com.tencent.klevin.ads.widget.nativevideo.VideoContainer;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.utils.ImpressionTracker;
import com.tencent.klevin.utils.MainThreadHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders an express ad into the view the app holds (layout): the ad's template page, its
 * variables filled, in a WebView, with a close button; a video ad also gets its native video layer
 * (VideoContainer) over the page and its video fetched. render() (resume) loads the page; when it
 * is up the ad is shown (onRenderReady and its size), then exposure is checked every
 * ad_exposure_interval with the config's thresholds: once seen the impression is tracked (event 1,
 * onAdShow) and its end follows (event 8). A tap on the page is a click (checkClickArea); the close
 * button closes the ad (onAdClose).
 */
public abstract class BaseNativeExpressAdView {
    private static final String TAG = "KLEVINSDK_nativeExpressAd";
    /**
     * Module name carried by every LogReporter event this view sends.
     */
    private static final String MODULE = "NativeExpressAD";

    protected final FrameLayout layout;
    protected final AdInfo adInfo;
    protected final Sspservice.Position position;
    protected ImageView closeButton;
    /**
     * Starts muted until setMuted is called.
     */
    protected boolean muted = true;
    // Exposure thresholds: the share of the area in percent and the alpha (0..1) the ad must show.
    protected int visibleRatio;
    /**
     * 0.9 holds only without a config or ad; the constructor otherwise replaces it from the
     * config's alpha value.
     */
    protected double visibleDuration = 0.9;
    protected VideoContainer videoContainer;

    private final Context context;
    private final ImpressionTracker impressionTracker;
    /**
     * Poll period in ms; 200 unless the config supplies ad_exposure_interval.
     */
    private long checkIntervalMs = 200;
    private WebView webView;
    private ExpressAdContainer.ExpressRenderListener renderListener;
    private ExpressView.InteractionListener interactionListener;
    private AppDownloadListener appDownloadListener;
    private AdSize adSize;
    /**
     * Applied to the video layer when it is bound; 1 is the play-by-itself value set out at
     * setAutoPlayPolicy.
     */
    private int autoPlayPolicy = 1;
    private int autoDownloadPolicy;
    /**
     * Lifecycle flags, never reset except exposureStarted: each marks a step that must happen
     * once, or, for failed and ended, a state that stops later steps.
     */
    private boolean viewsInitialized;
    private boolean resumed;
    private boolean shown;
    private boolean exposureStarted;
    private boolean exposed;
    private boolean ended;
    private boolean failed;
    /**
     * Last template error; the defaults apply only if notifyTemplateFailed runs before any
     * onTemplateError.
     */
    private int templateErrorCode = AdErrorCode.AD_FILE_NOT_EXIST.code;
    private String templateErrorMessage = "template missing";

    /**
     * Self-repeating exposure poll: it keeps running until stopExposureCheck removes it.
     */
    private final Runnable exposureTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The next run is posted before the check, so a throwing check does not stop the
                // polling.
                MainThreadHandler.postDelayed(exposureTask, checkIntervalMs);
                checkExposureState();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * The layout must already have a context; the ad's template picks its exposure thresholds from
     * the config.
     */
    public BaseNativeExpressAdView(FrameLayout layout, AdInfo adInfo, Sspservice.Position position) {
        this.layout = layout;
        this.adInfo = adInfo;
        this.position = position;
        this.context = layout.getContext();
        this.impressionTracker = new ImpressionTracker(adInfo);
        // Without a config or an ad the defaults above stay: 200 ms, ratio 0, alpha 0.9.
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null && adInfo != null) {
            checkIntervalMs = adConfig.getLong("ad_exposure_interval");
            // Negative area values are clamped to 0.
            visibleRatio = Math.max(0, adConfig.getInt("exposure_area_prop", adInfo.getTemplate()));
            int alpha = adConfig.getInt("exposure_alpha_prop", adInfo.getTemplate());
            // Percent to fraction: 80 gives 0.8; a negative value counts as 90, giving 0.9.
            visibleDuration = (alpha < 0 ? 90 : alpha) / 100.0;
        }
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reattach restarts polling only for an ad already shown and not yet ended; before
                // showing, onTemplateLoaded starts it.
                if (shown && !ended) {
                    startAutoPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching stops polling and clears exposureStarted so a reattach can start it
                // again.
                onPause();
            }
        });
    }

    public void setRenderListener(ExpressAdContainer.ExpressRenderListener listener) {
        renderListener = listener;
    }

    public void setInteractionListener(ExpressView.InteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Only a video ad has video events.
     */
    protected void setVideoListener(ExpressAdContainer.ExpressVideoListener listener) {
    }

    public void setAppDownloadListener(AppDownloadListener listener) {
        appDownloadListener = listener;
    }

    /**
     * Before initViews only the size is stored; initViews then uses its height when it adds the
     * page.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        // After initViews only the height changes, and only for a height above 0; the width stays
        // match-parent.
        if (webView != null && adSize != null && adSize.getHeight() > 0) {
            webView.getLayoutParams().height = DisplayUtils.dipToPx(context, adSize.getHeight());
            webView.requestLayout();
        }
    }

    public void setMuted(boolean value) {
        muted = value;
    }

    /**
     * 1: a video plays by itself, 0: only on Wi-Fi, 2: never.
     */
    public void setAutoPlayPolicy(int policy) {
        // Stored for a video layer bound later, and passed on at once to one already bound.
        autoPlayPolicy = policy;
        if (videoContainer != null) {
            videoContainer.getController().setPlayPolicy(policy);
        }
    }

    /**
     * 0: a video is fetched at render, 1: only on Wi-Fi (else on the first click).
     */
    public void setAutoDownloadPolicy(int policy) {
        autoDownloadPolicy = policy;
    }

    /**
     * Builds the views once (the page, the close button, a video's layer); false when they can't be.
     */
    public boolean isReady() {
        // The flag is set before initViews, so a failed build is never retried.
        if (!viewsInitialized) {
            viewsInitialized = true;
            initViews();
        }
        return isAdReady();
    }

    /**
     * Ready means the WebView exists; resume does nothing without it.
     */
    public boolean isAdReady() {
        return webView != null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public boolean initViews() {
        // The ad's long template is cast to int for the subclass check; no ad or a refused render
        // leaves the view unbuilt.
        if (adInfo == null || !allowNativeRender((int) adInfo.getTemplate())) {
            return false;
        }
        try {
            // WebView creation can throw, for example when the system WebView is unavailable; that
            // counts as not ready.
            webView = new WebView(context);
        } catch (Throwable e) {
            ARMLog.e(TAG, "create webview failed: " + e);
            return false;
        }
        WebSettings settings = webView.getSettings();
        // The template needs scripts; local file access stays off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // After a load error the later page-finished callback must not show the ad.
                    if (!failed) {
                        onTemplateLoaded();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }

            // The page's own load failing (the newer callback passes main-frame errors on here).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported page error becomes a render failure, which notifyError reports
                // once.
                onTemplateError(errorCode, description);
            }
        });
        // A tap on the page (not a scroll) is a click on the ad.
        webView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap test: down at (100,100) and up at (110,115) is a click; up at (130,100)
                // moved 30 px and is not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
                    try {
                        checkClickArea();
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
                // Returning false lets the WebView still handle the touch, so scrolling and page
                // scripts keep working.
                return false;
            }
        });
        // A height above 0 is converted from dp; otherwise the page wraps its content.
        int height = adSize != null && adSize.getHeight() > 0
                ? DisplayUtils.dipToPx(context, adSize.getHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Only an ad with video info gets the native video layer, added after the page so it lies
        // over it.
        if (adInfo.getVideoInfo() != null) {
            bindVideoView(new VideoContainer(context, adInfo));
        }
        // The close button is added after the page and the video layer.
        addCloseButton();
        return true;
    }

    /**
     * The video's layer goes over the top of the page, where the template shows the cover.
     */
    protected void bindVideoView(VideoContainer videoView) {
        videoContainer = videoView;
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Applies the policy stored earlier, so a policy set before binding still takes effect.
        videoView.getController().setPlayPolicy(autoPlayPolicy);
    }

    protected abstract void addCloseButton();

    /**
     * Whether this ad may be rendered natively at all.
     */
    protected boolean allowNativeRender(int algorithmId) {
        // Gets the ad's template as an int; the base allows every template.
        return true;
    }

    /**
     * The template page's HTML.
     */
    protected abstract String getTemplateUrl();

    /**
     * Its output is loaded as HTML; an empty result makes resume report a missing template.
     */
    protected abstract String fillTemplate(String template);

    /**
     * Polled every interval; true means the ad is visible enough to count.
     */
    protected abstract boolean checkExposure();

    /**
     * A value of 0 or less makes showAdView use the screen width instead.
     */
    protected abstract int getViewWidth();

    protected abstract int getViewHeight();

    /**
     * Starts rendering (NativeExpressAd.render): the page, and a video ad's video.
     */
    public void resume() {
        // Runs once, and only after isReady has built the WebView.
        if (resumed || webView == null) {
            return;
        }
        resumed = true;
        // The subclass's template is filled before loading.
        String html = fillTemplate(getTemplateUrl());
        if (TextUtils.isEmpty(html)) {
            onTemplateError(AdErrorCode.AD_FILE_NOT_EXIST.code, "template missing");
            return;
        }
        // No base URL: the page loads from the string alone.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        if (adInfo.getVideoInfo() != null) {
            // The subclass decides from the download policy; the base answers false, so by default
            // only an already cached video is used.
            if (resolveAutoPlay(autoDownloadPolicy)) {
                playVideo();
            } else {
                // Without auto-download a video cached earlier is still used.
                adInfo.checkAdCache(new AdInfo.SimpleCacheMaterialCallback() {
                    @Override
                    public void onCached(AdInfo info) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // A cached video is passed on by its local file path.
                                onLoadUrl(adInfo.getCreativeLocalFile());
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing cached: onLoadUrl gets an empty path and does nothing.
                                onLoadUrl("");
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Fetches the video into the ad cache.
     */
    protected void playVideo() {
        // Downloads the video; success passes the local file to handleAdLoaded, failure reports a
        // material error without failing the render.
        adInfo.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
            @Override
            public void onCached(AdInfo info) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        handleAdLoaded(adInfo.getCreativeLocalFile());
                    }
                });
            }

            @Override
            public void onFailed() {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download is reported with the video download error's code and
                        // message.
                        AdErrorCode error = AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR;
                        handleAdLoadError(error.code, error.message);
                    }
                });
            }
        });
    }

    /**
     * Runs the task later through MainThreadHandler and reports anything it throws instead of
     * letting it escape.
     */
    private static void postToMain(final Runnable runnable) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Whether a video starts by itself; decided by the subclass from the download policy.
     */
    public boolean isAutoPlay() {
        // The base never auto-plays; subclasses that play video override this.
        return false;
    }

    /**
     * False here means resume only checks the cache instead of downloading.
     */
    protected boolean resolveAutoPlay(int autoDownloadPolicy) {
        return false;
    }

    /**
     * Without auto-download: the cached video's path, or "" when none is cached.
     */
    protected void onLoadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            handleAdLoaded(url);
        }
    }

    /**
     * The base only logs the path; a subclass starts playback from it.
     */
    protected void handleAdLoaded(String videoUrl) {
        ARMLog.i(TAG, "video cached: " + videoUrl);
    }

    /**
     * Logs a material_fail event only; it does not set failed, so the page can still render and
     * show.
     */
    protected void handleAdLoadError(int code, String message) {
        LogReporter.report(MODULE, adInfo.getRequestId(), "material_fail", code, message, "", 0, "",
                "error", position, 0);
    }

    /**
     * Showing comes before polling, so the ad has reported its size before exposure is checked.
     */
    public void onTemplateLoaded() {
        ARMLog.i(TAG, "template loaded");
        showAdView();
        startAutoPlay();
    }

    /**
     * The error is stored first so notifyTemplateFailed reports this error rather than the
     * defaults.
     */
    public void onTemplateError(int webErrorCode, String message) {
        ARMLog.e(TAG, "template error " + webErrorCode + ": " + message);
        templateErrorCode = webErrorCode;
        templateErrorMessage = message;
        notifyTemplateFailed();
    }

    protected void notifyTemplateFailed() {
        notifyError(templateErrorCode, templateErrorMessage);
    }

    /**
     * The render failed (reported once).
     */
    protected void notifyError(int code, String message) {
        // Only the first failure is logged and passed to the render listener; later ones are
        // dropped.
        if (failed) {
            return;
        }
        failed = true;
        LogReporter.report(MODULE, adInfo.getRequestId(), "render_fail", code, message, "", 0, "",
                "error", position, 0);
        if (renderListener != null) {
            renderListener.onRenderFailed(code, message);
        }
    }

    /**
     * The page is up: the ad reports its size (the app's, or the page's at the layout's width).
     */
    protected void showAdView() {
        // Shows once, and never after a failure.
        if (shown || failed) {
            return;
        }
        shown = true;
        if (renderListener != null) {
            renderListener.onRenderReady();
        }
        // Width: the subclass's width, else the screen width; an app size above 0 in dp overrides
        // both.
        int width = getViewWidth() > 0 ? getViewWidth() : layout.getResources().getDisplayMetrics().widthPixels;
        if (adSize != null && adSize.getWidth() > 0) {
            width = DisplayUtils.dipToPx(context, adSize.getWidth());
        }
        // Height: the page's content height in CSS px times the density, e.g. 250 at density 3
        // gives 750; an app height above 0 overrides it.
        int height = webView != null ? (int) (webView.getContentHeight() * layout.getResources().getDisplayMetrics().density) : 0;
        if (adSize != null && adSize.getHeight() > 0) {
            height = DisplayUtils.dipToPx(context, adSize.getHeight());
        }
        // The layout is reported only when both sides are above 0.
        if (interactionListener != null && width > 0 && height > 0) {
            interactionListener.onLayout(width, height);
        }
    }

    /**
     * After the start delay, exposure is checked every interval.
     */
    protected void startAutoPlay() {
        // Starts exposure polling, not video play; the flag stops a second post while one is
        // pending.
        if (exposureStarted) {
            return;
        }
        exposureStarted = true;
        // The first check waits for the start delay, then repeats every interval.
        MainThreadHandler.postDelayed(exposureTask, getStartDelay());
    }

    /**
     * The base waits 500 ms before the first check.
     */
    protected long getStartDelay() {
        return 500;
    }

    /**
     * Before exposure, an invisible ad just waits; once exposed, the first invisible check ends
     * the ad.
     */
    private void checkExposureState() {
        boolean visible = checkExposure();
        if (!exposed) {
            if (visible) {
                exposed = true;
                Map<String, Object> params = new HashMap<>(2);
                // The impression tracking gets the subclass's view size.
                params.put("{AD_WIDTH}", getViewWidth());
                params.put("{AD_HEIGHT}", getViewHeight());
                adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);
                LogReporter.report(MODULE, adInfo.getRequestId(), "show_success", 0, "", "", 0, "",
                        "success", position, 0);
                // Ends by itself after the config's countdown unless the ad goes first.
                impressionTracker.endImpression();
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
        } else if (!visible) {
            // Leaving view after the impression ends the ad and its polling.
            finishAd();
        }
    }

    /**
     * Removes the pending poll; safe to call when none is posted.
     */
    private void stopExposureCheck() {
        MainThreadHandler.removeCallbacks(exposureTask);
    }

    /**
     * A tap on the page: a click on the video ad's video.
     */
    protected void checkClickArea() {
        // In the base every tap is tracked as a click, then passed to the video hook, which does
        // nothing here.
        trackClick();
        onVideoClicked();
    }

    /**
     * The click tracking gets the current play duration, 0 in the base.
     */
    protected void trackClick() {
        Map<String, Object> params = new HashMap<>(2);
        params.put("{CLICK_EVENT_TYPE}", "ad_click");
        params.put("{PLAY_DURATION}", getPlayDuration());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, params);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /**
     * The click went to the ad's landing page: the ad's impression ends with it.
     */
    protected void openLanding() {
        // An ad without a landing page keeps showing after the click.
        if (!TextUtils.isEmpty(adInfo.getLandingPage())) {
            finishAfterClick();
        }
    }

    /**
     * Hook so subclasses can change what a landing click does; the base ends the ad.
     */
    protected void finishAfterClick() {
        finishAd();
    }

    /**
     * The ad's showing is over: exposure checks stop, the impression ends.
     */
    protected void finishAd() {
        // Runs once; after it a reattach no longer restarts polling.
        if (ended) {
            return;
        }
        ended = true;
        stopExposureCheck();
        // The play duration is set before the impression finishes so the final report carries it.
        impressionTracker.setPlayDuration(getPlayDuration());
        impressionTracker.finishImpression();
    }

    /**
     * The type is passed through unchanged to the interaction listener.
     */
    protected void notifyEvent(int type) {
        if (interactionListener != null) {
            interactionListener.onAdDetailClosed(type);
        }
    }

    /**
     * The close button: the ad goes and the app is told (onAdClose).
     */
    protected void closeAd() {
        // The ad ends before the video pauses and the view hides, and the app hears onAdClose
        // last.
        finishAd();
        pauseVideo();
        // Hiding the layout leaves the views in place; destroy releases them.
        layout.setVisibility(View.GONE);
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
    }

    protected void onVideoClicked() {
    }

    protected void onVideoClosed() {
    }

    /**
     * The base has no video position to report.
     */
    protected long getPlayDuration() {
        return 0;
    }

    /**
     * Does nothing without a video layer.
     */
    protected void pauseVideo() {
        if (videoContainer != null) {
            videoContainer.getController().pause();
        }
    }

    /**
     * Does nothing without a video layer.
     */
    protected void updateControls() {
        if (videoContainer != null) {
            videoContainer.getController().showControls();
        }
    }

    /**
     * Both play hooks funnel into onPlayStateChanged with the controller's state value.
     */
    protected void onPlayStart() {
        onPlayStateChanged(com.tencent.klevin.ads.widget.nativevideo.VideoController.STATE_PLAYING);
    }

    protected void onPlayPause() {
        onPlayStateChanged(com.tencent.klevin.ads.widget.nativevideo.VideoController.STATE_PAUSED);
    }

    protected void onPlayStateChanged(int state) {
        ARMLog.d(TAG, "play state " + state);
    }

    /**
     * The ad's view left the window: exposure checks wait.
     */
    public void onPause() {
        // The exposed flag stays set, so a later restart does not track the impression again.
        stopExposureCheck();
        exposureStarted = false;
    }

    protected void onRelease() {
    }

    /**
     * Removed from the layout before destroy, then cleared so isAdReady is false and resume does
     * nothing.
     */
    protected void clearViews() {
        if (webView != null) {
            layout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Order: the video hook, finishAd so the impression ends once, the release hook, the views,
     * then the video layer; the listeners are cleared last so no callback reaches the app
     * afterwards.
     */
    public void destroy() {
        onVideoClosed();
        finishAd();
        onRelease();
        clearViews();
        if (videoContainer != null) {
            videoContainer.getController().release();
            layout.removeView(videoContainer);
            videoContainer = null;
        }
        renderListener = null;
        interactionListener = null;
        appDownloadListener = null;
    }
}
