/*
 * Holds a loaded splash response and its material path, and show() validates them before starting
 * SplashAdActivity. Validation goes network, SDK initialization, template read, material file,
 * template kind. Any failure calls onAdError, when a listener is set, and returns without
 * launching. A successful launch stores the listener statically so it can be retrieved through
 * getPendingListener.
 */
package com.tencent.klevin.ad.show;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.view.SplashAdActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.util.NetworkUtils;

import java.io.File;

public class SplashAdImpl extends SplashAd {

    /**
     * One slot for the whole class; the last show() that launches an activity decides what
     * getPendingListener returns.
     */
    private static SplashAdListener pendingListener;

    private SplashAdListener listener;
    
    private Sspservice.SspResponse response;
    private String adPath;

    private SplashAdRequest request;

    public SplashAdImpl(Sspservice.SspResponse response, SplashAdRequest request, String adPath) {
        this.response = response;
        this.request = request;
        this.adPath = adPath;
    }

    public static SplashAdListener getPendingListener() {
        return pendingListener;
    }


    @Override
    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        ARMLog.e("KLEVINSDK_splashAd", "call_showAD");

        Context context = KlevinManager2.getInstance().getContext();
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.s("KLEVINSDK_splashAd", "当前网络不可用");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            return;
        }

        if(!KlevinManager2.getInstance().isInitialized()){
            ARMLog.s("KLEVINSDK_splashAd", "SDK未初始化");
            if(listener != null)
                listener.onAdError(AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            return;
        }

        // Integer.MAX_VALUE marks an unread template. It remains when the posAd/ad chain is null
        // or empty, or when accessing adm throws, because type is set before fromTemplate is
        // called.
        long type = Integer.MAX_VALUE;
        AdType mAdType = AdType.NONE_AD;

        // Only the first position's first ad is examined.
        try {
            if(response != null && response.posAd != null && response.posAd.length != 0 && response.posAd[0] != null
                && response.posAd[0].ad != null && response.posAd[0].ad.length != 0 && response.posAd[0].ad[0] != null){
                type = response.posAd[0].ad[0].adm.template;
                mAdType = AdTypeMapper.fromTemplate(response.posAd[0].ad[0].adm.template);
            }
        }catch (Exception e){
            e.printStackTrace();
            ARMLog.d("KLEVINSDK_splashAd", "type err :" + e.getMessage());
        }


        File file = new File(adPath);

        if (type == Integer.MAX_VALUE) {
            ARMLog.s("KLEVINSDK_splashAd", "广告类型读取错误");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        if (!file.exists()) {
            ARMLog.s("KLEVINSDK_splashAd", "无广告素材展示");
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        // Templates 100 and 101 pass; for example 104 maps to INTERSTITIAL_AD and is refused here.
        if (mAdType != AdType.SPLASH_AD) {
            ARMLog.s("KLEVINSDK_splashAd", "加载的广告类型:" + mAdType + "" + ",与将要开启的广告不符合:" + AdType.SPLASH_AD);
            if(listener != null)
                listener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, SplashAdActivity.class);
        // Starting an activity from a non-Activity context requires this flag on Android, and the
        // manager's context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ads", new AdBean(response));
        intent.putExtra("type", type);
        intent.putExtra("path",adPath);
        intent.putExtra("posId", request.getPosId());
        // Assigned right before startActivity, so the listener is available to the activity once
        // it starts.
        pendingListener = listener;
        context.startActivity(intent);
        ARMLog.e("KLEVINSDK_splashAd", "showAD startActivity | type is: " + type);
    }
}
