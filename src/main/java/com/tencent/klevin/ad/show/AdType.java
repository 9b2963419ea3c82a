package com.tencent.klevin.ad.show;

public enum AdType {

    /**
     * typeId is the ad kind the oldest generation's KleinManager.showAD takes (1, 2, 3); typeName
     * reaches toString.
     */
    SPLASH_AD(1, "splashAd"),
    REWARD_AD(2, "rewardAd"),
    INTERSTITIAL_AD(3, "interstitialAd"),
    NATIVE_AD(4, "nativeAd"),
    NATIVE_EXPRESS_AD(5, "nativeExpressAd"),
    NONE_AD(-1, "none");

    private int typeId;
    private String typeName;

    AdType(int id, String name) {
        typeId = id;
        typeName = name;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        // Used in log messages, e.g. "AdType->rewardAd".
        return "AdType->" + typeName;
    }
}
