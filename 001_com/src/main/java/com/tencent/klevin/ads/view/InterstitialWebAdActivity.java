package com.tencent.klevin.ads.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.InterstitialAdWrapper;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.webtemplate.WebTemplateManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The interstitial drawn from the ad's web template (config "interstitial_web_enable"): the
 * template, its {IMAGE_URL} {TITLE} {DESCRIPTION} {BTN_LABEL} filled from the ad, in a WebView with
 * a close button over it. A tap on the page is the ad's click. Shown, click, close and errors go to
 * the wrapper's listener and to the ad's tracking.
 */
public class InterstitialWebAdActivity extends BaseActivity {
    private InterstitialAd.InterstitialAdListener listener;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = InterstitialAdWrapper.getActiveListener();
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.klevin_splashad_close);
        int size = DisplayUtils.dipToPx(this, 32);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        root.addView(closeButton, closeParams);
        setContentView(root);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        WebTemplateManager.getInstance().loadWebTemplate(adInfo, new WebTemplateManager.TemplateCallback() {
            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(content);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdErrorCode error = AdErrorCode.AD_CREATE_WEBVIEW_FAILED;
                        if (listener != null) {
                            listener.onAdError(error.code, error.message);
                        }
                        finish();
                    }
                });
            }
        });
    }

    private static String fill(String template, AdInfo adInfo) {
        AdICardInfo card = adInfo.getICardInfo();
        Map<String, String> values = new HashMap<>(4);
        values.put("{IMAGE_URL}", adInfo.isCreativeFileExists()
                ? Uri.fromFile(new File(adInfo.getCreativeLocalFile())).toString() : adInfo.getCreativeUrl());
        values.put("{TITLE}", card != null ? card.getTitle() : adInfo.getAppName());
        values.put("{DESCRIPTION}", card != null ? card.getDesc() : "");
        values.put("{BTN_LABEL}", card != null ? card.getBtnLabel() : "");
        for (Map.Entry<String, String> value : values.entrySet()) {
            template = template.replace(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return template;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void show(String template) {
        if (isFinishing()) {
            return;
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL(null, fill(template, adInfo), "text/html", "utf-8", null);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !ClickThrottle.isFastClick()) {
                    click();
                }
                return false;
            }
        });
        if (listener != null) {
            listener.onAdShow();
        }
        Map<String, Object> params = new HashMap<>(3);
        params.put(AdInfo.SspTracking.MACRO_AD_WIDTH, webView.getWidth());
        params.put(AdInfo.SspTracking.MACRO_AD_HEIGHT, webView.getHeight());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);
        LogReporter.report("InterstitialAD", adInfo.getRequestId(), "show_success", 0, "", "", 0, "",
                "success", adInfo.getPosition(), 0);
    }

    private void click() {
        try {
            if (listener != null) {
                listener.onAdClick();
            }
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, null);
            AdClickHandler.handleClick(adInfo, webView, null);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }

    private void close() {
        if (listener != null) {
            listener.onAdClosed();
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put(AdInfo.SspTracking.MACRO_SKIP_EVENT_TYPE, 1);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, params);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialAdWrapper.clearActiveListener();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
