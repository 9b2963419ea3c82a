/*
 * Fills a bundled HTML template with the ad's image, icon and card text, shows it inside a
 * container, and adds a close button in the top-right corner. Hooks from the base view class drive
 * it: a loaded template is shown and autoplay starts with no start delay, while template and load
 * errors are passed on as failure and error notifications. Exposure is checked on the container
 * layout. When the configured click area for this ad's template is 1, checkClickArea runs the full
 * click path of handling, tracking and opening the landing page.
 */
package com.tencent.klevin.ads.nativ.express;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.nativevideo.TemplateUtils;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.utils.ExposureChecker;
import com.tencent.klevin.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class TemplateNativeExpressAd extends BaseNativeExpressAdView {

    public TemplateNativeExpressAd(FrameLayout container, AdInfo adInfo, Sspservice.Position position) {
        super(container, adInfo, position);
    }

    @Override
    public boolean isAdReady() {
        return super.isAdReady();
    }

    @Override
    protected void addCloseButton() {
        closeButton = new ImageView(layout.getContext());

        // The button is a 24dp square with 8dp top and right margins, converted to pixels with the
        // layout's context.
        int size = DisplayUtils.dipToPx(layout.getContext(), 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = DisplayUtils.dipToPx(layout.getContext(), 8);
        params.rightMargin = DisplayUtils.dipToPx(layout.getContext(), 8);

        closeButton.setImageResource(R.mipmap.klevin_nativeexpress_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Map<String, Object> trackingData = new HashMap<>(1);
                    // The close is tracked with skip type 1 before closeAd runs; any exception is
                    // reported rather than thrown from the click handler.
                    trackingData.put("{SKIP_EVENT_TYPE}", 1);
                    adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, trackingData);
                    closeAd();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
        layout.addView(closeButton, params);
        // Moves the button to the top of the layout's z-order, above the children already present.
        closeButton.bringToFront();
    }

    @Override
    protected boolean allowNativeRender(int alogrithmId) {
        // Native rendering is allowed for every algorithm id.
        return true;
    }

    @Override
    protected String getTemplateUrl() {
        // Returns the template's HTML text read from assets rather than a URL; fillTemplate
        // receives this text.
        return FileUtils.readAssetFile(SdkEnvironment.getInstance().getContext(), "klevin.nativeexpress/index.html");
    }

    /**
     * The parameter holds the template text from getTemplateUrl, not a path. Empty input gives an
     * empty string.
     */
    @Override
    protected String fillTemplate(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // A placeholder is added only when its source object exists, so missing image or card info
        // leaves those keys out of the map; the values themselves may still be null.
        Map<String, String> variableMap = new HashMap<>(5);
        if (adInfo != null) {
            AdImageInfo imageInfo = adInfo.getImageInfo();
            if (imageInfo != null) {
                variableMap.put("{IMAGE_URL}", imageInfo.getUrl());
            }
            variableMap.put("{APP_ICON_URL}", adInfo.getAppIconUrl());
            AdICardInfo iCardInfo = adInfo.getICardInfo();
            if (iCardInfo != null) {
                variableMap.put("{TITLE}", iCardInfo.getTitle());
                variableMap.put("{DESCRIPTION}", iCardInfo.getDesc());
                variableMap.put("{BTN_LABEL}", iCardInfo.getBtnLabel());
            }
        }
        return TemplateUtils.replace(filePath, variableMap);
    }

    @Override
    public void onTemplateLoaded() {
        super.onTemplateLoaded();
        // Base handling runs first, then the ad is shown and autoplay starts.
        showAdView();
        startAutoPlay();
    }

    @Override
    public void onTemplateError(int webErrorCode, String message) {
        super.onTemplateError(webErrorCode, message);
        // After the base handling, the failure is passed on through notifyTemplateFailed.
        notifyTemplateFailed();
    }

    @Override
    protected void handleAdLoadError(int errorCode, String message) {
        super.handleAdLoadError(errorCode, message);
        notifyError(errorCode, message);
    }

    @Override
    protected boolean checkExposure() {
        return ExposureChecker.isViewVisible(SdkEnvironment.getInstance().getContext(), layout, visibleRatio, visibleDuration, true);
    }

    @Override
    protected int getViewWidth() {
        // Gives 0 when there is no layout, and also before the layout has been measured.
        return layout != null ? layout.getWidth() : 0;
    }

    @Override
    protected int getViewHeight() {
        return layout != null ? layout.getHeight() : 0;
    }

    @Override
    protected long getStartDelay() {
        return 0;
    }

    @Override
    protected void checkClickArea() {
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            // The click_area setting is looked up for this ad's template; only the value 1
            // triggers a click, and a missing AdConfig service does nothing.
            int clickArea = adConfig.getInt("click_area", adInfo.getTemplate());
            if (clickArea == 1) {
                handleClick();
            }
        }
    }

    protected void handleClick() {
        // Order is click handling with no extra view or data, then click tracking, then opening
        // the landing page.
        AdClickHandler.handleClick(adInfo, null, null);
        trackClick();
        openLanding();
    }

    @Override
    protected void onRelease() {
        // Releasing this view clears its child views through clearViews.
        clearViews();
    }
}
