/*
 * Turns a load response into one interstitial ad. It takes the first returned AdInfo, caches its
 * web template when the config allows, and caches its materials. Only after caching succeeds does
 * it wrap the ad and hand it to the listener through the inherited handler. A failed material
 * cache is reported as an image download error. After the success callback is posted, any
 * interactive card material is cached in the background, and the result is only logged.
 */
package com.tencent.klevin.ad.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.InterstitialAdWrapper;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;

import java.util.List;

public class InterstitialAdLoader extends BaseAdLoader {

    /**
     * Kept as a field so notifyLoaded can reach the card info once the caching callback chain has
     * finished.
     */
    private AdInfo interstitialAd;

    public InterstitialAdLoader(InterstitialAdRequest request, InterstitialAd.InterstitialAdLoadListener listener) {
        super(request, listener);
    }

    @Override
    void onAdsLoaded(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            interstitialAd = ads.get(0);
        }

        if (interstitialAd != null) {
            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            // Web template caching runs only when the config service exists and reports this flag
            // as true; without the service it is skipped.
            if (adConfig != null && adConfig.getBoolean("interstitial_web_enable")) {
                cacheWebTemplate(interstitialAd);
            }
            interstitialAd.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    notifyLoaded(adInfo);
                }

                @Override
                public void onFailed() {
                    AdErrorCode error = AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    notifyError(error.code, error.message);
                }
            });
        }
    }

    /**
     * Called from the material cache callback. The wrapper is built before posting so the listener
     * receives a finished object. Interactive card caching starts only after the post, so it does
     * not hold up the load callback.
     */
    void notifyLoaded(AdInfo adInfo) {
        ARMLog.d("KLEVINSDK_interstitialLoad", "加载成功: " + adRequest.getAdType());
        clearWidgetCache();
        final InterstitialAdWrapper interstitialAd = new InterstitialAdWrapper((InterstitialAdRequest)adRequest, adInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((InterstitialAd.InterstitialAdLoadListener)adLoadListener).onAdLoaded((InterstitialAd) interstitialAd);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
        if(this.interstitialAd != null && this.interstitialAd.getICardInfo() != null) {
            this.interstitialAd.cacheICardMaterial(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    ARMLog.e("KLEVINSDK_interstitialLoad", "cache icard material success");
                }

                @Override
                public void onFailed() {
                    ARMLog.w("KLEVINSDK_interstitialLoad", "cache icard material failed");
                }
            });
        }
    }
}
