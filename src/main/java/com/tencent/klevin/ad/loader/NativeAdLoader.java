/*
 * Converts each returned AdInfo into a native image or video ad, chosen by its template number,
 * and delivers the whole list to the listener through the inherited handler. Template 201 or 203
 * gives an image ad, 202 or 204 gives a video ad, and any other template is dropped. If no entry
 * survives, the no-ad-response error is reported. A null or empty response does nothing here.
 */
package com.tencent.klevin.ad.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.nativevideo.NativeAdBase;
import com.tencent.klevin.nativevideo.NativeImageAd;
import com.tencent.klevin.nativevideo.NativeVideoAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends BaseAdLoader {

    /**
     * This list is filled during loading and then handed as a whole to the listener inside the
     * posted runnable.
     */
    private List<NativeAd> nativeAds = new ArrayList<NativeAd>();

    public NativeAdLoader(NativeAdRequest request, NativeAd.NativeAdLoadListener listener) {
        super(request, listener);
    }

    @Override
    void onAdsLoaded(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            ARMLog.d("KLEVINSDK_nativeLoad", "加载成功: " + adRequest.getAdType());
            NativeAdBase nativeAd;
            for (AdInfo adInfo : ads) {
                nativeAd = null;
                long template = adInfo.getTemplate();
                // For example, a response with templates 201, 204 and 300 yields one image ad and
                // one video ad, and the 300 entry is skipped.
                if (template == 201 || template == 203) {
                    nativeAd = new NativeImageAd((NativeAdRequest)adRequest, adInfo);
                } else if (template == 202 || template == 204) {
                    nativeAd = new NativeVideoAd((NativeAdRequest)adRequest, adInfo);
                }
                if (nativeAd != null) {
                    nativeAds.add(nativeAd);
                }
            }
            // If no template matched, the load ends with no ad.
            if (nativeAds.size() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (adLoadListener != null) {
                                ((NativeAd.NativeAdLoadListener) adLoadListener).onAdLoaded(nativeAds);
                            }
                        } catch (Throwable e) {
                            KlevinManager.reportException(e);
                        }
                    }
                });
            } else {
                notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code,
                        AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
            }
        }
    }
}
