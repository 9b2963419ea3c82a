/*
 * Holds the per-ad state that image and video native ads share and takes each ad through load,
 * exposure, click and teardown. The constructor reads exposure thresholds from AdConfig, then
 * either fetches the creative or looks it up in the cache, and every outcome reaches the subclass
 * hooks through postToMain. Two flags set the order of the rest: exposed makes the impression
 * report happen once, and ended (set by a click or by destroy) stops destroy from reporting a
 * skip.
 */
package com.tencent.klevin.nativevideo;

import android.content.Context;
import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.ImpressionTracker;
import com.tencent.klevin.utils.MainThreadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the image and the video native ad share. Built by the native loader from one AdInfo, it
 * fetches the creative when the subclass asks for it (checkAutoDownload), else looks for one
 * already cached, and hands the outcome to the subclass's hooks on the main thread. The subclass
 * measures exposure with the config's thresholds and calls onExposed once; this reports the
 * impression (tracking event 1, onAdShow) and starts the impression-end countdown that playReporter
 * ends. Clicks on the registered views are tracked (event 2), reported (onAdClick) and handled by
 * handleVideoClick: for an image the click handler (deep link, landing page, download).
 */
public abstract class NativeAdBase extends NativeAd {
    private static final String MODULE = "NativeAD";

    protected final Context context;
    protected final AdInfo adInfo;
    protected final Sspservice.Position position;
    /**
     * These are the defaults used when no AdConfig service is found; otherwise the constructor
     * replaces them. This class never reads them.
     */
    protected long checkIntervalMs = 200;
    protected int visibleMinPercent;
    protected double visibleMinRatio = 0.9;
    protected final ImpressionTracker playReporter;
    protected NativeAd.AdInteractionListener detailListener;
    private boolean exposed;
    // Clicked or dismissed: no skip to report any more.
    private boolean ended;

    protected NativeAdBase(NativeAdRequest request, AdInfo adInfo) {
        this.context = SdkEnvironment.getInstance().getContext();
        this.adInfo = adInfo;
        this.position = adInfo.getPosition();
        this.playReporter = new ImpressionTracker(adInfo);
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            checkIntervalMs = adConfig.getLong("ad_exposure_interval");
            // Area threshold per template, floored at 0, so a negative config value means no
            // minimum.
            visibleMinPercent = Math.max(0, adConfig.getInt("exposure_area_prop", adInfo.getTemplate()));
            int alpha = adConfig.getInt("exposure_alpha_prop", adInfo.getTemplate());
            // A negative alpha falls back to 90; e.g. 80 gives a ratio of 0.8 and -1 gives 0.9.
            visibleMinRatio = (alpha < 0 ? 90 : alpha) / 100.0;
        }
        // This runs inside the base constructor, before the subclass's own field initializers, so
        // checkAutoDownload (and downloadVideo if overridden) may rely only on request and on the
        // fields set above.
        if (checkAutoDownload(request)) {
            downloadVideo();
        } else {
            // Without auto-download a creative cached earlier is still used.
            adInfo.checkAdCache(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo info) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            handleVideoUrl(NativeAdBase.this.adInfo.getCreativeLocalFile());
                        }
                    });
                }

                @Override
                public void onFailed() {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            handleVideoUrl("");
                        }
                    });
                }
            });
        }
    }

    /**
     * Whether the creative is fetched as soon as the ad is built.
     */
    public abstract boolean checkAutoDownload(NativeAdRequest request);

    /**
     * The creative could not be fetched.
     */
    public abstract void handleAdLoadError(int code, String message);

    /**
     * The error code the app gets for a creative of this template that can't be shown.
     */
    protected abstract int getErrorCode(long template);

    /**
     * Tracks the ad's dismissal (event 5) when it is destroyed after being shown, unclicked.
     */
    public abstract void reportVideoSkip();

    public abstract long getPlayPosition();

    /**
     * Without auto-download: the cached creative's path, or "" when none is cached.
     */
    public abstract void handleVideoUrl(String url);

    /**
     * The creative is on disk at this path.
     */
    public abstract void handleAdLoaded(String path);

    /**
     * Fetches the creative into the ad cache.
     */
    protected void downloadVideo() {
        // Both outcomes are posted to the main thread, where the subclass hooks and the app
        // listener run.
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
                        // The failure is logged first, then passed to the subclass, then to the
                        // listener given to registerAdInteractionViews, all with the same code and
                        // message. If no views are registered yet, only the first two happen.
                        int code = getErrorCode(adInfo.getTemplate());
                        String message = "creative not loaded: " + adInfo.getCreativeUrl();
                        LogReporter.report(MODULE, adInfo.getRequestId(), "material_fail", code, message,
                                "", 0, "", "error", position, 0);
                        handleAdLoadError(code, message);
                        if (detailListener != null) {
                            detailListener.onAdError(NativeAdBase.this, code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each hook runs inside a catch-all, so an exception from a subclass or app callback goes to
     * KlevinManager.reportException instead of escaping into the main thread's message loop.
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

    @Override
    public String getTitle() {
        AdICardInfo card = adInfo.getICardInfo();
        return card != null ? card.getTitle() : adInfo.getAppName();
    }

    @Override
    public void registerAdInteractionViews(View adView, List<View> clickViews,
                                           NativeAd.AdInteractionListener listener) {
        // The listener is kept even when there are no views to wire, so load errors and exposure
        // still reach it.
        detailListener = listener;
        if (clickViews == null) {
            return;
        }
        for (View view : clickViews) {
            // Null entries are skipped; registering the same view twice just replaces its click
            // listener.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A click that ClickThrottle.isFastClick flags is dropped, so a double tap
                        // gives one tracked click; exceptions are reported, not thrown to the
                        // view.
                        if (!ClickThrottle.isFastClick()) {
                            onAdClick(NativeAdBase.this, v);
                        }
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    @Override
    public void registerAdInteractionViews(View adView, List<View> clickViews, List<View> creativeViews,
                                           NativeAd.AdInteractionListener listener) {
        // Creative views get the same click handling as click views; either list may be null.
        List<View> views = new ArrayList<>();
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        if (creativeViews != null) {
            views.addAll(creativeViews);
        }
        registerAdInteractionViews(adView, views, listener);
    }

    /**
     * The ad was seen (width x height px on screen): reported once.
     */
    protected void onExposed(int width, int height) {
        // Later calls, such as each time the subclass's check passes again, return here, so the
        // impression, the log line and onAdShow happen once per ad.
        if (exposed) {
            return;
        }
        exposed = true;
        Map<String, Object> params = new HashMap<>(2);
        // The subclass's measured pixel size goes to the tracking event under these placeholder
        // keys.
        params.put("{AD_WIDTH}", width);
        params.put("{AD_HEIGHT}", height);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);
        LogReporter.report(MODULE, adInfo.getRequestId(), "show_success", 0, "", "", 0, "",
                "success", position, 0);
        // Ends by itself after the config's countdown unless the view goes first.
        playReporter.endImpression();
        if (detailListener != null) {
            detailListener.onAdShow(this);
        }
    }

    protected void onAdClick(NativeAd ad, View view) {
        // Set before anything else, so a destroy during or after the click never reports a skip.
        ended = true;
        Map<String, Object> params = new HashMap<>(2);
        params.put("{CLICK_EVENT_TYPE}", "ad_click");
        params.put("{PLAY_DURATION}", getPlayPosition());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, params);
        if (detailListener != null) {
            detailListener.onAdClick(ad, view);
        }
        // Runs last, so tracking and the app callback have already happened even if click handling
        // throws.
        handleVideoClick();
    }

    /**
     * This is the default for all templates; a subclass with its own click behaviour overrides it.
     */
    protected void handleVideoClick() {
        AdClickHandler.handleClick(adInfo, null, null);
    }

    @Override
    public void destroy() {
        // A skip is reported only for an ad that was exposed and neither clicked nor destroyed
        // before. Setting ended makes a second destroy do nothing.
        if (exposed && !ended) {
            reportVideoSkip();
        }
        ended = true;
    }
}
