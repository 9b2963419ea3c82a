/*
 * Turns a price into the decimal text placed into URL macros, passing the value through unchanged.
 */
package com.tencent.klevin.utils;

/**
 * The price text put into the macros of an ad's notice and tracking URLs (win price, winner's
 * bid), in the platform's price unit.
 */
public final class PriceUtils {

    private PriceUtils() {
    }

    /** Ignores the request id: the encoding of the price with it is not in the code. */
    public static String formatPrice(int price, String requestId) {
        // For example, 1200 gives "1200".
        return String.valueOf(price);
    }
}
