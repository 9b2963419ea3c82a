/*
 * Holds a loaded interstitial response and the path of its material, and show() validates both
 * before starting InterstitialAdActivity. Checks run in a fixed order: network, SDK
 * initialization, template read, material file, then template kind. The first failure is reported
 * to the listener, if one is set, and stops the call. On success the listener is parked in a
 * static field, where it can be fetched after launch.
 */
package com.tencent.klevin.ad.show;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.util.NetworkUtils;

import java.io.File;

public class InterstitialAdImpl extends InterstitialAd {

    /**
     * Shared by all instances and overwritten by each show() that reaches launch, so
     * getPendingListener returns only the most recently launched ad's listener.
     */
    private static InterstitialAdListener pendingListener;

    private InterstitialAdListener listener;
    
    private Sspservice.SspResponse response;
    private String adPath;

    private InterstitialAdRequest request;

    public InterstitialAdImpl(Sspservice.SspResponse response, InterstitialAdRequest request, String adPath) {
        this.response = response;
        this.request = request;
        this.adPath = adPath;
    }

    public static InterstitialAdListener getPendingListener() {
        return pendingListener;
    }


    @Override
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        ARMLog.e("KLEVINSDK_interstitialAd", "call_showAD");

        Context context = KlevinManager2.getInstance().getContext();
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.s("KLEVINSDK_interstitialAd", "当前网络不可用");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            return;
        }

        if(!KlevinManager2.getInstance().isInitialized()){
            ARMLog.s("KLEVINSDK_interstitialAd", "SDK未初始化");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            return;
        }

        // Integer.MAX_VALUE means "template not read". It stays when any level of posAd or ad is
        // null or empty, or when reading adm throws, because type is assigned before the mapper
        // runs.
        long type = Integer.MAX_VALUE;
        AdType mAdType = AdType.NONE_AD;

        // Only the first ad of the first position is inspected; further entries in the response
        // are ignored.
        try {
            if(response != null && response.posAd != null && response.posAd.length != 0 && response.posAd[0] != null
                && response.posAd[0].ad != null && response.posAd[0].ad.length != 0 && response.posAd[0].ad[0] != null){
                type = response.posAd[0].ad[0].adm.template;
                mAdType = AdTypeMapper.fromTemplate(response.posAd[0].ad[0].adm.template);
            }
        }catch (Exception e){
            e.printStackTrace();
            ARMLog.d("KLEVINSDK_interstitialAd", "type err :" + e.getMessage());
        }


        File file = new File(adPath);

        if (type == Integer.MAX_VALUE) {
            ARMLog.s("KLEVINSDK_interstitialAd", "广告类型读取错误");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        if (!file.exists()) {
            ARMLog.s("KLEVINSDK_interstitialAd", "无广告素材展示");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        // Only templates 104 and 105 pass; a template of 102, for example, maps to REWARD_AD and
        // is rejected here even though the material file exists.
        if (mAdType != AdType.INTERSTITIAL_AD) {
            ARMLog.s("KLEVINSDK_interstitialAd", "加载的广告类型:" + mAdType + "" + ",与将要开启的广告不符合:" + AdType.INTERSTITIAL_AD);
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, InterstitialAdActivity.class);
        // The context from KlevinManager2 need not be an Activity, and Android requires this flag
        // to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ads", new AdBean(response));
        intent.putExtra("type", type);
        intent.putExtra("path",adPath);
        intent.putExtra("posId", request.getPosId());
        // Set just before startActivity, so the listener is already in place when the launched
        // activity can look it up.
        pendingListener = listener;
        context.startActivity(intent);
        ARMLog.e("KLEVINSDK_interstitialAd", "showAD startActivity | type is: " + type);
    }
}
