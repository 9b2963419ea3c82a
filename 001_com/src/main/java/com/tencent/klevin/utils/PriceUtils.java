package com.tencent.klevin.utils;

/**
 * The price text put into the macros of an ad's notice and tracking URLs (win price, winner's
 * bid), in the platform's price unit.
 */
public final class PriceUtils {

    private PriceUtils() {
    }

    /**
     * @param requestId the ad request the price belongs to; the notice URL carries it already, so
     *                  the price goes as its decimal text
     */
    public static String formatPrice(int price, String requestId) {
        return String.valueOf(price);
    }
}
