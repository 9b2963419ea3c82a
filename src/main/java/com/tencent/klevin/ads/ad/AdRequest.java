/*
 * Immutable base for ad requests: a subclass's Builder collects the placement id and ad count, and
 * its build() passes that builder to the constructor, which copies both values once. Each concrete
 * request reports its own ad type.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

/**
 * 广告请求的基类
 */
public abstract class AdRequest {
    private final long posId;
    private final int adCount;

    AdRequest(Builder builder) {
        this.posId = builder.posId;
        this.adCount = builder.adCount;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }

    public abstract AdType getAdType();

    public static abstract class Builder {
        /**
         * -1 is kept when setPosId is never called; neither setter checks its value.
         */
        private long posId = -1;
        private int adCount = 1;

        /**
         * 设置广告位id
         */
        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        /**
         * 设置广告请求数量
         */
        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public abstract AdRequest build();
    }

}
