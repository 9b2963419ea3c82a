/*
 * Splash request adding a wait time and a requested view size to the base fields. The Builder
 * clamps the wait time when it is set, and the private constructor copies all values once.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

/**
 * 开屏广告请求
 */
public class SplashAdRequest extends AdRequest {
    private final long waitTime;
    private final int width;
    private final int height;

    private SplashAdRequest(Builder builder) {
        super(builder);
        this.waitTime = builder.waitTime;
        this.width = builder.width;
        this.height = builder.height;
    }

    /**
     * The size in pixels the splash view is drawn at; 0 for the view's own size.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getWaitTime() {
        return waitTime;
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH_AD;
    }

    public static class Builder extends AdRequest.Builder {
        /**
         * -1 is kept when setWaitTime is never called, so the clamp below never applies to this
         * default.
         */
        private long waitTime = -1;
        /**
         * Width and height stay 0 unless setRequestSize is called.
         */
        private int width;
        private int height;

        public Builder setRequestSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * 开屏广告需要设置超时时间
         *
         * @param time 限定在3000-5000ms之间
         */
        public Builder setWaitTime(long time) {
            // Clamps to the range 3000 to 5000: 1000 becomes 3000, 4000 stays 4000, and 8000
            // becomes 5000.
            this.waitTime = Math.min(Math.max(time, 3000), 5000);
            return this;
        }

        @Override
        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
