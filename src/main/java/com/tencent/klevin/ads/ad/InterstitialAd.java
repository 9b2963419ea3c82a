/*
 * Entry point and contract for interstitial ads. The static load first checks a config switch;
 * when the feature is off it reports an error to the listener and logs instead of loading, and
 * otherwise it hands the request to the shared manager. Subclasses supply listener registration
 * and show, and may override the bidding and validity defaults.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.KlevinManager2;

public abstract class InterstitialAd {

    /**
     * 加载插屏广告
     */
    public static void load(InterstitialAdRequest request, InterstitialAdLoadListener loadListener) {
        // Checked on every load call. A null listener only means the caller gets no error
        // callback, just the log line.
        if (!AdConfigStore.getInstance().isInterstitialEnabled()) {
            if (loadListener != null) {
                loadListener.onAdLoadError(AdErrorCode.AD_INVALID_FUNCTION.code, AdErrorCode.AD_INVALID_FUNCTION.message);
            }
            ARMLog.s("KLEVINSDK_InterstitialAd","功能不可用");
            return;
        }

        // The listener is passed on as given, so a null one is not replaced here.
        KlevinManager2.getInstance().load(request, loadListener);
    }

    /**
     * 设置广告交互监听器
     */
    public abstract void setListener(InterstitialAdListener listener);

    /**
     * 触发插屏广告显示
     */
    public abstract void show();

    /**
     * The members below are the later generation's (bidding, validity); an ad loaded the earlier
     * way has no price (-1), no ids and stays valid.
     */
    public String getRequestId() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    public int getPromotedType() {
        return 0;
    }

    public int getECPM() {
        return -1;
    }

    /**
     * 竞价成功通知
     */
    public void sendWinNotificationWithPrice(int secondPrice) {
    }

    /**
     * 竞价失败通知
     */
    public void sendLossNotificationWithWinnerPrice(int winnerPrice, int reason, String adnId) {
    }

    public boolean isValid() {
        return true;
    }

    public interface InterstitialAdLoadListener extends AdLoadListener<InterstitialAd> {
    }

    public interface InterstitialAdListener extends AdListener {

    }
}
