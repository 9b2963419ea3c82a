/*
 * Loads one rewarded video ad. It takes the first returned AdInfo, may preload its cover and end
 * card template, then caches its materials. Two callbacks reach the listener. onVideoPrepared
 * fires at most once, through getLanguage2, either on an early cache progress update or when
 * caching finishes. onAdLoaded fires once caching succeeds. The wrapper handed to both is created
 * lazily inside getLanguage2, which is why notifyLoaded calls it before posting onAdLoaded. A
 * failed cache is reported as a video download error. Afterwards, interactive card material is
 * cached and the result is only logged.
 */
package com.tencent.klevin.ad.loader;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.RewardAdWrapper;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.component.image.CachePolicy;
import com.tencent.klevin.component.image.ImageLoadCallback;
import com.tencent.klevin.component.image.ImageLoader;
import com.tencent.klevin.webtemplate.WebTemplateManager;

import java.util.List;

public class RewardAdLoader extends BaseAdLoader {

    /**
     * Created once by getLanguage2 and shared by both listener callbacks.
     */
    private RewardAdWrapper rewardAd;
    private AdInfo adInfo;
    /**
     * Guards getLanguage2 so onVideoPrepared is posted only once per loader, whichever path
     * reaches it first.
     */
    private boolean videoPrepared = false;

    public RewardAdLoader(RewardAdRequest request, RewardAd.RewardAdLoadListener listener) {
        super(request, listener);
    }

    /**
     * Fetches the cover image ahead of playback without reading or writing the memory cache.
     * RGB_565 uses two bytes per pixel instead of four. Success is ignored and errors are only
     * logged.
     */
    private void preloadCover(AdInfo adInfo) {
        if (adInfo.getVideoInfo() != null && adInfo.getVideoInfo().getCoverInfo() != null) {
            String cover = adInfo.getVideoInfo().getCoverInfo().getUrl();
            if (!TextUtils.isEmpty(cover)) {
                ImageLoader.get().load(cover)
                        .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fetch(new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                ARMLog.w("KLEVINSDK_rewardLoad", "load cover error: " + e.getMessage());
                            }
                        });
            }
        }
    }

    @Override
    void onAdsLoaded(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            adInfo = ads.get(0);
        }
        if (adInfo != null) {
            final boolean enablePlayWithDownload;
            // Playing while downloading needs API level 23 or higher as well as the ad's own
            // setting; on older devices it is always off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && adInfo.enablePlayWithDownload()) {
                enablePlayWithDownload = true;
            } else {
                enablePlayWithDownload = false;
            }
            ARMLog.i("KLEVINSDK_rewardLoad", "enable play with download: " + enablePlayWithDownload);
            if (enablePlayWithDownload) {
                preloadCover(adInfo);
            }

            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            if (adConfig != null && adConfig.getBoolean("endCard_web_enable")) {
                loadEndCardTemplate(adInfo);
            }

            // Captured as final so the progress callback can decide whether to signal readiness
            // early.
            final boolean isVideo = "video".equals(adInfo.getResType());

            adInfo.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    notifyLoaded(adInfo);
                }

                @Override
                public void onFailed() {
                    AdErrorCode error = AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR;
                    notifyError(error.code, error.message);
                }

                @Override
                public void onCacheProgressChanged(AdInfo adInfo, long finishedLength, long totalLength) {
                    super.onCacheProgressChanged(adInfo, finishedLength, totalLength);
                    // For example, a video ad with play-while-downloading on reports preparation
                    // on the first progress update instead of waiting for the full download. Later
                    // updates stop at the videoPrepared guard.
                    if (isVideo && enablePlayWithDownload) {
                        getLanguage2();
                    }
                }
            });
        }
    }

    /**
     * The wrapper is built from the adInfo field via getLanguage2, and that call also posts
     * onVideoPrepared before onAdLoaded is posted here if no progress update has done so already.
     */
    void notifyLoaded(AdInfo adInfo) {
        clearWidgetCache();
        getLanguage2();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((RewardAd.RewardAdLoadListener)adLoadListener).onAdLoaded(rewardAd);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
        if(this.adInfo != null) {
            this.adInfo.cacheICardMaterial(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo adInfo) {
                    ARMLog.i("KLEVINSDK_rewardLoad", "cache icard material success");
                }

                @Override
                public void onFailed() {
                    ARMLog.w("KLEVINSDK_rewardLoad", "cache icard material failed");
                }
            });
        }
    }

    /**
     * Synchronized so the flag check and the wrapper creation happen as one step, whether it is
     * called from the progress callback or from notifyLoaded.
     */
    synchronized void getLanguage2() {
        if (!videoPrepared) {
            videoPrepared = true;
            if (rewardAd == null) {
                rewardAd = new RewardAdWrapper((RewardAdRequest)adRequest, adInfo);
            }
            ARMLog.d("KLEVINSDK_rewardLoad", "加载成功: " + adRequest.getAdType());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adLoadListener != null) {
                            ((RewardAd.RewardAdLoadListener)adLoadListener).onVideoPrepared(rewardAd);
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

    /**
     * Looks up the end card template URL for the ad's template id in the config and stores it on
     * the ad, even when it is empty. A non-empty URL is downloaded. On failure, any previously
     * cached content for that URL is used instead. On success, the downloaded text is stored on
     * the ad.
     */
    protected void loadEndCardTemplate(final AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        long templateId = adInfo.getTemplate();
        String endCardUrl = "";
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            endCardUrl = adConfig.getString("template_url_endCard", templateId);
        }
        adInfo.setEndcardTemplateUrl(endCardUrl);
        if (TextUtils.isEmpty(endCardUrl)) {
            return;
        }
        final String templateUrl = endCardUrl;
        WebTemplateManager.getInstance().downloadTemplate(endCardUrl, adInfo.getRequestId(), adInfo.getPosition(), new WebTemplateManager.TemplateCallback() {
            @Override
            public void onFailure() {
                ARMLog.i("KLEVINSDK_rewardLoad", "onGetTemplateFailed");
                String cache = WebTemplateManager.getInstance().getCachedContent(templateUrl);
                if (!TextUtils.isEmpty(cache) && adInfo != null){
                    adInfo.setEndcardTemplate(cache);
                }
            }

            @Override
            public void onSuccess(String result) {
                ARMLog.i("KLEVINSDK_rewardLoad", "onGetTemplateSuccess");
                if (adInfo != null){
                    adInfo.setEndcardTemplate(result);
                }
            }
        });
    }
}
