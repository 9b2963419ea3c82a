/*
 * Carries an express ad request: base settings plus mute and download policy, built through its
 * Builder and always of type NATIVE_EXPRESS_AD.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.show.AdType;

public class NativeExpressAdRequest extends AdRequest {
    private final boolean mute;
    private final int autoDownloadPolicy;

    private NativeExpressAdRequest(Builder builder) {
        super(builder);
        this.mute = builder.mute;
        this.autoDownloadPolicy = builder.autoDownloadPolicy;
    }

    /**
     * Whether a video express ad starts muted.
     */
    public boolean isMute() {
        return mute;
    }

    public int getAutoDownloadPolicy() {
        return autoDownloadPolicy;
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE_EXPRESS_AD;
    }

    public static class Builder extends AdRequest.Builder {
        /**
         * A builder that never calls setMute yields a muted request; the download policy defaults
         * to 0.
         */
        private boolean mute = true;
        private int autoDownloadPolicy;

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setAutoDownloadPolicy(int policy) {
            this.autoDownloadPolicy = policy;
            return this;
        }

        @Override
        public NativeExpressAdRequest build() {
            // The constructor copies both fields after the base request's, so the builder must be
            // complete before build.
            return new NativeExpressAdRequest(this);
        }
    }
}
