/*
 * Interstitial request with no fields beyond the base; its Builder only adds build(), and the
 * private constructor makes that builder the only way to create one.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

/**
 * 插屏广告请求
 */
public class InterstitialAdRequest extends AdRequest {

    private InterstitialAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder {

        @Override
        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL_AD;
    }
}
