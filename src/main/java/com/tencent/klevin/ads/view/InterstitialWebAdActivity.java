/*
 * Builds a full-screen interstitial from a web template. onCreate creates the web ad view and adds
 * a close button, then asks WebTemplateManager for the template. The template callback switches to
 * the UI thread, fills in the ad's values and loads the page with a render timeout. From then on
 * the web ad view drives the screen through the WebAdListener methods. Impression, click, failure
 * and close each notify the listener taken from InterstitialAdWrapper and, where they apply, the
 * ad's tracking. Failure and close finish the activity, and onDestroy clears the wrapper's
 * listener and destroys the view.
 */
package com.tencent.klevin.ads.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.InterstitialAdWrapper;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.render.RenderTimeoutListener;
import com.tencent.klevin.ads.widget.web.DefaultWebAdView;
import com.tencent.klevin.ads.widget.web.WebAdView;
import com.tencent.klevin.ads.widget.web.WebTemplateUtils;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.webtemplate.WebTemplateManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The interstitial drawn from the ad's web template (config "interstitial_web_enable", which also
 * has the loader fetch the template): the template, its {IMAGE_URL} {TITLE} {DESCRIPTION}
 * {BTN_LABEL} filled from the ad, as a web ad with a close button over it. Shown once the page has
 * rendered; a tap on the page is the ad's click. Shown, click, close and errors go to the wrapper's
 * listener and to the ad's tracking.
 */
public class InterstitialWebAdActivity extends BaseActivity implements WebAdView.WebAdListener {
    /**
     * Read once from the wrapper in onCreate and may be null, so every use checks it.
     */
    private InterstitialAd.InterstitialAdListener listener;
    private DefaultWebAdView webAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = InterstitialAdWrapper.getActiveListener();
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        webAd = new DefaultWebAdView(this, root, adInfo, new AdSize(-1, -1), "");
        // When the WebView can't be created, the error reaches the listener and the activity
        // finishes before the listener, button or template load is set up.
        if (!webAd.init()) {
            onAdLoadFailed(AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, AdErrorCode.AD_CREATE_WEBVIEW_FAILED.message);
            return;
        }
        webAd.setAdType("InterstitialAD");
        webAd.setWebAdListener(this);
        // Added to root last, so it is drawn above anything root already holds.
        ImageView closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.klevin_splashad_close);
        // Gives a 32 dp square with a 16 dp margin on every side, pinned to the top-end corner.
        int size = DisplayUtils.dipToPx(this, 32);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        root.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });
        // The template arrives through a callback, and both of its branches move to the UI thread
        // before touching views or finishing.
        WebTemplateManager.getInstance().loadWebTemplate(adInfo, new WebTemplateManager.TemplateCallback() {
            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the load when the screen was already closed while the template was
                        // being fetched, for example by the close button, so a finishing activity
                        // never starts rendering.
                        if (!isFinishing()) {
                            webAd.setTemplate(content);
                            webAd.setRenderedHtml(fill(content, adInfo));
                            // Allows 5000 ms to render. On timeout the renderer's error code and
                            // message go to onAdLoadFailed, which reports them and closes the
                            // screen.
                            webAd.setRenderTimeout(5000);
                            webAd.setRenderTimeoutListener(new RenderTimeoutListener() {
                                @Override
                                public void onTimeout(long duration, long costs, long count, int errCode, String errMsg) {
                                    onAdLoadFailed(errCode, errMsg);
                                }
                            });
                            webAd.load();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAdLoadFailed(AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, AdErrorCode.AD_CREATE_WEBVIEW_FAILED.message);
                    }
                });
            }
        });
    }

    /**
     * Builds the four placeholder values and lets WebTemplateUtils substitute them. The image is
     * the downloaded creative as a file URI when that file exists, otherwise the remote creative
     * URL. Without an iCard the title falls back to the app name, and the description and button
     * label become empty strings.
     */
    private static String fill(String template, AdInfo adInfo) {
        AdICardInfo card = adInfo.getICardInfo();
        Map<String, String> values = new HashMap<>(4);
        values.put("{IMAGE_URL}", adInfo.isCreativeFileExists()
                ? Uri.fromFile(new File(adInfo.getCreativeLocalFile())).toString() : adInfo.getCreativeUrl());
        values.put("{TITLE}", card != null ? card.getTitle() : adInfo.getAppName());
        values.put("{DESCRIPTION}", card != null ? card.getDesc() : "");
        values.put("{BTN_LABEL}", card != null ? card.getBtnLabel() : "");
        return WebTemplateUtils.fillTemplate(template, values);
    }

    /**
     * Nothing happens here; the show is reported on impression, not when the page is ready.
     */
    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdImpression() {
        if (listener != null) {
            listener.onAdShow();
        }
        View page = webAd.getWebView();
        Map<String, Object> params = new HashMap<>(3);
        params.put(AdInfo.SspTracking.MACRO_AD_WIDTH, page.getWidth());
        params.put(AdInfo.SspTracking.MACRO_AD_HEIGHT, page.getHeight());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);
        LogReporter.report("InterstitialAD", adInfo.getRequestId(), "show_success", 0, "", "", 0, "",
                "success", adInfo.getPosition(), 0);
    }

    @Override
    public void onClickAd(int clickType) {
        // Taps that come too quickly are dropped by ClickThrottle, so one tap gives one click
        // report. Any Throwable on the click path is reported instead of crashing the screen.
        try {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (listener != null) {
                listener.onAdClick();
            }
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, null);
            AdClickHandler.handleClick(adInfo, webAd.getWebView(), null);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }

    /**
     * Every failure on this screen ends here: WebView creation, template fetch and render timeout.
     * Each sends its code and message to the listener and closes the screen.
     */
    @Override
    public void onAdLoadFailed(int error, String message) {
        if (listener != null) {
            listener.onAdError(error, message);
        }
        finish();
    }

    @Override
    public void onClickClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
        Map<String, Object> params = new HashMap<>(1);
        // The skip event type macro is 1 for every close from this screen's button.
        params.put(AdInfo.SspTracking.MACRO_SKIP_EVENT_TYPE, 1);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, params);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs however the screen closes, so the wrapper's listener is cleared even after a
        // failure. webAd is nulled after destroy, so a second pass does nothing.
        super.onDestroy();
        InterstitialAdWrapper.clearActiveListener();
        if (webAd != null) {
            webAd.destroy();
            webAd = null;
        }
    }
}
