/*
 * Wraps every returned AdInfo in an express native ad, without filtering, and posts the full list
 * to the listener through the inherited handler. After posting, it caches the web templates for
 * the whole response. These are keyed by the request id and by a position built from the request's
 * position id and ad count. It then caches interactive card material for each ad that has card
 * info, only logging the outcome. A null or empty response does nothing.
 */
package com.tencent.klevin.ad.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.nativ.express.NativeExpressAdImpl;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdLoader extends BaseAdLoader {

    private List<NativeExpressAd> expressAds = new ArrayList<>();

    public NativeExpressAdLoader(NativeExpressAdRequest request, NativeExpressAd.NativeExpressAdLoadListener listener) {
        super(request, listener);
    }

    @Override
    void onAdsLoaded(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            ARMLog.d("KLEVINSDK_nativeLoad", "加载成功: " + adRequest.getAdType());
            NativeExpressAdImpl nativeExpressAd;
            for (AdInfo adInfo : ads) {
                nativeExpressAd = new NativeExpressAdImpl((NativeExpressAdRequest)adRequest, adInfo);
                expressAds.add(nativeExpressAd);
            }
            // Always true once the loop has run over a non-empty response, because no entry is
            // skipped.
            if (expressAds.size() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (adLoadListener != null) {
                                ((NativeExpressAd.NativeExpressAdLoadListener) adLoadListener).onAdLoaded(expressAds);
                            }
                        } catch (Throwable e) {
                            KlevinManager.reportException(e);
                        }
                    }
                });
            }

            // Only the position id and ad count are copied from the request; the other position
            // fields keep their default values.
            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();
            cacheWebTemplates(sspRequest.requestId, ads, position);

            clearWidgetCache();
            for (AdInfo adInfo : ads) {
                // Each card caching call is independent, so a failure for one ad does not stop the
                // others.
                if(adInfo != null && adInfo.getICardInfo() != null) {
                    adInfo.cacheICardMaterial(new AdInfo.SimpleCacheMaterialCallback() {
                        @Override
                        public void onCached(AdInfo adInfo) {
                            ARMLog.i("KLEVINSDK_nativeLoad", "cache icard material success");
                        }

                        @Override
                        public void onFailed() {
                            ARMLog.w("KLEVINSDK_nativeLoad", "cache icard material failed");
                        }
                    });
                }
            }
        }
    }

}
