/*
 * Carries a native ad request: the base request's settings plus a download policy, built through
 * its Builder and always of type NATIVE_AD.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

public class NativeAdRequest extends AdRequest {
    private final int autoDownloadPolicy;

    private NativeAdRequest(Builder builder) {
        super(builder);
        this.autoDownloadPolicy = builder.autoDownloadPolicy;
    }

    /**
     * When a native video's material is downloaded ahead of playback (the ad's policy value).
     */
    public int getAutoDownloadPolicy() {
        return autoDownloadPolicy;
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE_AD;
    }

    public static class Builder extends AdRequest.Builder {
        /**
         * An unset policy stays 0, the int default.
         */
        private int autoDownloadPolicy;

        public Builder setAutoDownloadPolicy(int policy) {
            this.autoDownloadPolicy = policy;
            return this;
        }

        @Override
        public NativeAdRequest build() {
            // build hands the whole builder to the private constructor, which copies the policy
            // after the base fields.
            return new NativeAdRequest(this);
        }
    }
}
