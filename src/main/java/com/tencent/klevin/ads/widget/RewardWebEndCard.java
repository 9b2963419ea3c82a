/*
 * Web-based end card. loadAd stores the ad, builds a transparent DefaultWebAdView inside the given
 * container, and asks WebTemplateManager for an end-card template. EndCardTemplateCallback fills
 * that template through renderTemplate and posts a task that calls loadUrl, which arms a render
 * timeout and starts loading. The outcome returns through the WebAdListener methods and the
 * timeout handler. Each of these reports a log event and then calls onReady or onError on the
 * EndCardListener. Web clicks map to onDownload or onClose, and destroy detaches and releases the
 * web view.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.stat.WebAdStat;
import com.tencent.klevin.ads.widget.render.RenderTimeoutListener;
import com.tencent.klevin.ads.widget.web.DefaultWebAdView;
import com.tencent.klevin.ads.widget.web.WebAdView;
import com.tencent.klevin.ads.widget.web.WebTemplateUtils;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.webtemplate.WebTemplateManager;

import java.util.HashMap;
import java.util.Map;

public class RewardWebEndCard implements EndCard, WebAdView.WebAdListener {

    /**
     * Set only by a successful createWebView and cleared by destroy; loadUrl requires it, so a
     * load must follow a successful loadAd and come before destroy.
     */
    private WebAdView webView;
    private long posId;
    /**
     * Position sent with every LogReporter event this end card emits.
     */
    private Sspservice.Position position;
    private AdInfo adInfo;
    private EndCardListener listener;
    private ViewGroup container;
    /**
     * Package-private so EndCardTemplateCallback can read the bundled asset through it.
     */
    Context context;

    public RewardWebEndCard(Context context, ViewGroup container, long pos, Sspservice.Position pb) {
        this.context = context;
        this.container = container;
        this.posId = pos;
        this.position = pb;
    }

    private boolean createWebView(long posId) {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = posId;
        position.adCount = 1;

        AdSize adSize = new AdSize(-1.0F, -1.0F);
        DefaultWebAdView bannerWebView = new DefaultWebAdView(context, container, adInfo, adSize, "");
        // If init fails, no web view is kept and loadAd returns false without requesting a
        // template.
        if (!bannerWebView.init()) {
            return false;
        }
        if (bannerWebView.getWebView() != null) {
            // Clears both the colour and the background drawable's alpha so the container shows
            // through the page.
            bannerWebView.getWebView().setBackgroundColor(Color.TRANSPARENT);
            // 背景设为完全透明
            Drawable bgDrawable = bannerWebView.getWebView().getBackground();
            if (bgDrawable != null) {
                bgDrawable.setAlpha(0);
            }

        }

        bannerWebView.setAutoShow(false);
        bannerWebView.setAdType("EncourageAD");
        webView = bannerWebView;
        // Registers this class so that ready, failure and click events from the page arrive in the
        // overrides below.
        webView.setWebAdListener(this);
        return true;
    }

    private void requestTemplate() {
        // The callback holds this end card; the result comes back later through its onSuccess or
        // onFailure.
        WebTemplateManager.getInstance().loadEndcardTemplate(adInfo, new EndCardTemplateCallback(this));
    }

    String renderTemplate(String template) {
        // A null or empty template yields an empty string and no filling is attempted.
        if (TextUtils.isEmpty(template)) {
            return "";
        }
        String data = "";
        // Pairs placeholders with card fields, for example {TITLE} with the card title; with no
        // card info the map stays empty and fillTemplate receives no replacements.
        Map<String, String> replacements = new HashMap<>(4);
        try {
            // 拿标题文案等模板数据
            AdICardInfo icardInfo = adInfo.getICardInfo();
            if (icardInfo != null) {
                replacements.put("{TITLE}", icardInfo.getTitle());
                replacements.put("{DESCRIPTION}", icardInfo.getDesc());
                replacements.put("{BTN_LABEL}", icardInfo.getBtnLabel());
                replacements.put("{IMAGE_URL}", icardInfo.getIconUrl());
            }
            data = WebTemplateUtils.fillTemplate(template, replacements);
        } catch (Exception ex) {
            // Any exception here, including a null adInfo, leaves data as the initial empty
            // string.
            ARMLog.d("KLEVINSDK_rewardAD", "init web data failed, message: " + ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Called from the posted template tasks; data is the filled HTML and template is the raw
     * template it came from.
     */
    void loadUrl(String template, String data) {
        // 5 * 1000 is the same 5000 that onRenderTimeout writes to the log as the delay.
        webView.setRenderTimeout(5 * 1000);
        webView.setRenderTimeoutListener(new RenderTimeoutListener() {
            @Override
            public void onTimeout(long duration, long costs, long count, int errCode, String errMsg) {
                onRenderTimeout(duration, costs, count, errCode, errMsg);
            }
        });
        webView.setRenderedHtml(data);
        webView.setTemplate(template);
        webView.load();
        // Reported as a start event as soon as load is issued, before any render result is known.
        LogReporter.reportNow("EncourageAD", adInfo.getRequestId(), "load_url_web", 0, "", "", 0,
                adInfo.getEndcardTemplateUrl(), "start", position, 0);
    }

    /**
     * count is narrowed to int for the report, and the listener receives the same code and message
     * that were reported.
     */
    private void onRenderTimeout(long duration, long costs, long count, int errCode, String errMsg) {
        ARMLog.e("KLEVINSDK_rewardAD", "webview render timeout, delay: 5000");
        String req = WebTemplateUtils.buildReportData(adInfo).toString();
        LogReporter.reportNow("EncourageAD", adInfo.getRequestId(), "ad_fail_web", errCode,
                errMsg, req, 0, adInfo.getEndcardTemplateUrl(), "error", position, (int) count);
        if (listener != null) {
            listener.onError(this, errCode, errMsg);
        }
    }

    /**
     * Returns false only when the web view cannot be initialised; true means the template request
     * has merely started, and the result comes later as onReady or onError.
     */
    public boolean loadAd(AdInfo adInfo) {
        this.adInfo = adInfo;
        if (!createWebView(posId)) {
            return false;
        }
        requestTemplate();
        return true;
    }

    @Override
    public void setListener(EndCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
        }
    }

    @Override
    public void hide() {
        if (container != null) {
            // INVISIBLE keeps the container's layout space while hidden.
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isShowing() {
        if (container == null) {
            return false;
        }
        return container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void destroy() {
        // The WebView is removed from the container before its wrapper is destroyed; clearing the
        // field makes a repeated destroy do nothing.
        if (container != null && webView != null) {
            View child = webView.getWebView();
            if (child != null) {
                container.removeView(child);
            }
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onAdReady() {
        ARMLog.d("KLEVINSDK_rewardAD", "onAdReady");
        WebAdStat stat = adInfo.getAdStat().getWebAdStat();

        // The render duration is narrowed to int for the report's last field.
        int renderTime = (int) stat.getRenderDuration();
        LogReporter.reportNow("EncourageAD", adInfo.getRequestId(), "ad_success_web", 0, "",
                "", 0, adInfo.getEndcardTemplateUrl(), "success", position, renderTime);
        ARMLog.d("KLEVINSDK_rewardAD", "create webview duration: " +
                stat.getCreateDuration() + ", render duration: " + stat.getRenderDuration() + ", total render duration: " + stat.getTotalRenderDuration());

        if (listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    public void onAdLoadFailed(int error, String message) {
        ARMLog.d("KLEVINSDK_rewardAD", "onAdLoadFailed error: " + error + ", message: " + message);
        String req = WebTemplateUtils.buildReportData(adInfo).toString();
        LogReporter.reportNow("EncourageAD", adInfo.getRequestId(), "ad_fail_web", error,
                message, req, 0, adInfo.getEndcardTemplateUrl(), "error", position, 0);
        if (listener != null) {
            listener.onError(this, error, message);
        }
    }

    @Override
    public void onAdImpression() {
        ARMLog.d("KLEVINSDK_rewardAD", "onAdImpression");
    }

    @Override
    public void onClickAd(int clickType) {
        ARMLog.d("KLEVINSDK_rewardAD", "onClickAd: " + clickType);
        // Click type 0 maps to onDownload; any other value, including negatives, is passed on as
        // onClose.
        if (clickType == 0) {
            if (listener != null) {
                listener.onDownload();
            }
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    public void onClickClose() {
        // Close taps from the page are only logged; no listener method is called here.
        ARMLog.d("KLEVINSDK_rewardAD", "onClickClose");
    }
}
