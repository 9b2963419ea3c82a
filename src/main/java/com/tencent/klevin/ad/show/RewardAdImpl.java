/*
 * Holds a loaded reward ad response and its material path, and show() checks them before launching
 * RewardAdActivity. The order of checks is network, SDK initialization, template read, file
 * presence, then template kind, and the first failure goes to the listener and ends the call. The
 * Intent also carries the request's reward duration, auto-mute flag and reward trigger. The
 * listener is handed over through a static field instead of the Intent.
 */
package com.tencent.klevin.ad.show;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.util.NetworkUtils;

import java.io.File;

public class RewardAdImpl extends RewardAd {

    /**
     * Static, so every RewardAdImpl shares it; each successful show() replaces the previous value.
     */
    private static RewardAdListener pendingListener;

    private RewardAdListener listener;
    
    private Sspservice.SspResponse response;
    private String adPath;

    private RewardAdRequest request;

    public RewardAdImpl(Sspservice.SspResponse response, RewardAdRequest request, String adPath) {
        this.response = response;
        this.request = request;
        this.adPath = adPath;
    }

    public static RewardAdListener getPendingListener() {
        return pendingListener;
    }


    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        ARMLog.e("KLEVINSDK_rewardAd", "call_showAD");

        Context context = KlevinManager2.getInstance().getContext();
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.s("KLEVINSDK_rewardAd", "当前网络不可用");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            return;
        }

        if(!KlevinManager2.getInstance().isInitialized()){
            ARMLog.s("KLEVINSDK_rewardAd", "SDK未初始化");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            return;
        }

        // Sentinel for a template that could not be read: it survives a null or empty posAd or ad
        // array, and it survives an exception while reading adm, since the assignment to type
        // comes first.
        long type = Integer.MAX_VALUE;
        AdType mAdType = AdType.NONE_AD;

        try {
            // Only posAd[0].ad[0] is read; any other ads in the response are not considered.
            if(response != null && response.posAd != null && response.posAd.length != 0 && response.posAd[0] != null
                && response.posAd[0].ad != null && response.posAd[0].ad.length != 0 && response.posAd[0].ad[0] != null){
                type = response.posAd[0].ad[0].adm.template;
                mAdType = AdTypeMapper.fromTemplate(response.posAd[0].ad[0].adm.template);
            }
        }catch (Exception e){
            e.printStackTrace();
            ARMLog.d("KLEVINSDK_rewardAd", "type err :" + e.getMessage());
        }


        File file = new File(adPath);

        if (type == Integer.MAX_VALUE) {
            ARMLog.s("KLEVINSDK_rewardAd", "广告类型读取错误");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        if (!file.exists()) {
            ARMLog.s("KLEVINSDK_rewardAd", "无广告素材展示");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        // Passes only for templates 102 and 103; a splash template such as 100 maps to SPLASH_AD
        // and fails here.
        if (mAdType != AdType.REWARD_AD) {
            ARMLog.s("KLEVINSDK_rewardAd", "加载的广告类型:" + mAdType + "" + ",与将要开启的广告不符合:" + AdType.REWARD_AD);
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, RewardAdActivity.class);
        // Android needs this flag when the starting context is not an Activity, which the context
        // from KlevinManager2 need not be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ads", new AdBean(response));
        intent.putExtra("type", type);
        intent.putExtra("path",adPath);
        intent.putExtra("posId", request.getPosId());
        // Reward settings taken from the request and passed under these keys for the activity to
        // read.
        intent.putExtra("adRewardDuration", request.getRewardTime());
        intent.putExtra("autoMute", request.isAutoMute());
        intent.putExtra("adRewardTrigger", request.getRewardTrigger());
        // Stored immediately before launch, so a lookup through getPendingListener from the
        // started activity finds this listener.
        pendingListener = listener;
        context.startActivity(intent);
        ARMLog.e("KLEVINSDK_rewardAd", "showAD startActivity | type is: " + type);
    }
}
