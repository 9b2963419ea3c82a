package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.KlevinManager2;

public abstract class RewardAd {

    /**
     * 加载奖励视频广告
     */
    public static void load(RewardAdRequest request, RewardAdLoadListener loadListener) {
        // When the reward feature is disabled in config, the listener, if not null, gets
        // AD_INVALID_FUNCTION and nothing is loaded.
        if (!AdConfigStore.getInstance().isRewardEnabled()) {
            if (loadListener != null) {
                loadListener.onAdLoadError(AdErrorCode.AD_INVALID_FUNCTION.code, AdErrorCode.AD_INVALID_FUNCTION.message);
            }
            ARMLog.s("KLEVINSDK_RewardAd","功能不可用");
            return;
        }

        // Reward loads go through the manager without a wait time.
        KlevinManager2.getInstance().load(request, loadListener);
    }

    /**
     * 设置广告交互监听器
     */
    public abstract void setListener(RewardAdListener listener);

    /**
     * 触发奖励视频广告显示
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

    public interface RewardAdLoadListener extends AdLoadListener<RewardAd> {
        /**
         * The video can be played (while it still downloads), before onAdLoaded.
         */
        default void onVideoPrepared(RewardAd ad) {
        }
    }

    /**
     * Besides the base callbacks, reward listeners learn about reward, full playback and skip.
     */
    public interface RewardAdListener extends AdListener {
        /**
         * 执行激励逻辑
         */
        void onReward();

        /**
         * 视频完整播放完成
         */
        void onVideoComplete();

        void onAdSkip();
    }
}
