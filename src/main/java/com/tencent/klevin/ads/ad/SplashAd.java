package com.tencent.klevin.ads.ad;

import android.view.View;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.KlevinManager2;

public abstract class SplashAd {

    /**
     * 加载开屏广告
     */
    public static void load(SplashAdRequest request, SplashAdLoadListener loadListener) {
        if (!AdConfigStore.getInstance().isSplashEnabled()) {
            if (loadListener != null) {
                loadListener.onAdLoadError(AdErrorCode.AD_INVALID_FUNCTION.code, AdErrorCode.AD_INVALID_FUNCTION.message);
            }
            ARMLog.s("KLEVINSDK_SplashAd","功能不可用");
            return;
        }

        // Splash is the only load that passes a wait time; it is -1 when the builder's setWaitTime
        // was never called.
        KlevinManager2.getInstance().loadWithTimeout(request, request.getWaitTime(), loadListener);
    }

    /**
     * 设置广告交互监听器
     */
    public abstract void setListener(SplashAdListener listener);

    /**
     * 触发开屏广告显示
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

    /**
     * The splash as a view to place in the app's layout; null where it is shown as a screen.
     */
    public View getSplashView() {
        return null;
    }

    /**
     * 0 image, 1 video.
     */
    public int getAdType() {
        return 0;
    }

    public void hideSkipButton() {
    }

    public void registerAdInteractionListener(SplashAdListener listener) {
        setListener(listener);
    }

    public void destroy() {
    }

    /**
     * onTimeOut is an extra callback only splash load listeners have.
     */
    public interface SplashAdLoadListener extends AdLoadListener<SplashAd> {
        void onTimeOut();
    }

    public interface SplashAdListener extends AdListener {
        void onAdSkip();
    }
}
