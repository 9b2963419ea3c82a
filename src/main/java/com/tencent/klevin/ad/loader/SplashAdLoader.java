/*
 * Loads one splash ad. It takes the first returned AdInfo, caches its materials and, on success,
 * wraps the ad and posts onAdLoaded through the inherited handler. A cache failure becomes an
 * image or a video download error, depending on which media info the ad carries. The load timeout
 * is extended so that, after the inherited timeout handling runs, the listener also receives
 * onTimeOut.
 */
package com.tencent.klevin.ad.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.SplashAdWrapper;
import com.tencent.klevin.base.log.ARMLog;

import java.util.List;

public class SplashAdLoader extends BaseAdLoader {

    private AdInfo adInfo;

    public SplashAdLoader(SplashAdRequest request, SplashAd.SplashAdLoadListener listener) {
        super(request, listener);
    }

    @Override
    void onAdsLoaded(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            adInfo = ads.get(0);
        }
        if (adInfo != null) {
            adInfo.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    notifyLoaded(adInfo);
                }

                @Override
                public void onFailed() {
                    // onFailed has no argument, so this reads the loader's field. Image info is
                    // checked first, so an ad that carries both reports an image error.
                    if (adInfo.getImageInfo() != null) {
                        AdErrorCode error = AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                        notifyError(error.code, error.message);
                    } else if(adInfo.getVideoInfo() != null){
                        AdErrorCode error = AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR;
                        notifyError(error.code, error.message);
                    }
                }
            });
        }


    }

    void notifyLoaded(AdInfo adInfo) {
        ARMLog.d("KLEVINSDK_splashLoad", "加载成功: " + adRequest.getAdType());
        // The wrapper is created before posting, so the runnable only forwards a ready object.
        final SplashAdWrapper splashAd = new SplashAdWrapper((SplashAdRequest)adRequest, adInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((SplashAd.SplashAdLoadListener)adLoadListener).onAdLoaded((SplashAd) splashAd);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * The inherited timeout handling runs first, then onTimeOut is posted. Exceptions thrown by
     * the listener are dropped, while other throwables such as errors are reported.
     */
    @Override
    void onLoadTimeout() {
        super.onLoadTimeout();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((SplashAd.SplashAdLoadListener)adLoadListener).onTimeOut();
                    }
                } catch (Exception e) {
                    // keep safe.
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });

    }

}
