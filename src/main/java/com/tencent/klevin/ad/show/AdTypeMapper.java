/*
 * Maps a server template number to an ad kind, two templates per kind; any other number becomes
 * NONE_AD.
 */
package com.tencent.klevin.ad.show;

public class AdTypeMapper {

    public static AdType fromTemplate(long adType) {
        if (adType == 100 || adType == 101) {
            return AdType.SPLASH_AD;
        } else if (adType == 102 || adType == 103) {
            return AdType.REWARD_AD;
        } else if (adType == 104 || adType == 105) {
            return AdType.INTERSTITIAL_AD;
        } else {
            return AdType.NONE_AD;
        }
    }
}
