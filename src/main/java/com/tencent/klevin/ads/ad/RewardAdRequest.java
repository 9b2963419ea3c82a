/*
 * Reward video request that adds a trigger kind, a reward time and a mute flag to the base
 * placement id and count. Its Builder normalises the trigger and the time as they are set, and the
 * private constructor copies them once, so the values read back are the ones the setters left.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

/**
 * 奖励视频广告请求
 */
public class RewardAdRequest extends AdRequest {
    /**
     * Trigger kinds run from 1 to 5; setRewardTrigger maps anything outside this range to
     * TRIGGER_OTHER.
     */
    public static final int TRIGGER_REVIVIFICATION = 1;
    public static final int TRIGGER_SIGNIN = 2;
    public static final int TRIGGER_PROPERTY = 3;
    public static final int TRIGGER_IDEAL_MONEY = 4;
    public static final int TRIGGER_OTHER = 5;

    private final int rewardTrigger;
    private final int rewardTime;
    private final boolean autoMute;

    private RewardAdRequest(Builder builder) {
        super(builder);
        this.rewardTime = builder.rewardTime;
        this.rewardTrigger = builder.rewardTrigger;
        this.autoMute = builder.autoMute;
    }

    public int getRewardTrigger() {
        return rewardTrigger;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARD_AD;
    }

    public static class Builder extends AdRequest.Builder {
        /**
         * This default applies when setRewardTrigger is never called.
         */
        private int rewardTrigger = TRIGGER_OTHER;
        private int rewardTime = 0;
        private boolean autoMute = false;

        /**
         * 设置激励类型，超出范围时为TRIGGER_OTHER
         */
        public Builder setRewardTrigger(int rewardTrigger) {
            this.rewardTrigger = rewardTrigger;
            // For example, 0, -2 or 9 all become 5 (TRIGGER_OTHER), while 3 stays 3.
            if (this.rewardTrigger <= 0 || this.rewardTrigger > TRIGGER_OTHER) {
                this.rewardTrigger = TRIGGER_OTHER;
            }
            return this;
        }

        /**
         * 设置激励时间
         * 允许最小激励时间：3
         */
        public Builder setRewardTime(int rewardTime) {
            this.rewardTime = rewardTime;
            // Only 1 and 2 are raised to 3; 0, which is the default, and negative values pass
            // through unchanged.
            if (this.rewardTime > 0 && this.rewardTime < 3) {
                this.rewardTime = 3;
            }
            return this;
        }

        /**
         * 视频自动静音播放
         */
        public Builder autoMute(boolean autoMute) {
            this.autoMute = autoMute;
            return this;
        }

        @Override
        public RewardAdRequest build() {
            return new RewardAdRequest(this);
        }
    }
}
