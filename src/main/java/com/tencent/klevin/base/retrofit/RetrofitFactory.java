/*
 * Holds the process-wide Retrofit instance in a static field.
 */
package com.tencent.klevin.base.retrofit;

import com.tencent.klevin.utils.ServerUrl;

import retrofit2.Retrofit;

/**
 * The SDK's Retrofit. KleinManager's init replaces DEFAULT with its configured one; until then a
 * plain one serves the calls that carry absolute URLs (tracking reports).
 */
public class RetrofitFactory {
    /**
     * A public, non-final static, so code that reads it after init gets the replacement. This
     * plain instance has no added converters, so it handles only Retrofit's built-in types such as
     * ResponseBody.
     */
    public static Retrofit DEFAULT = new Retrofit.Builder()
            .baseUrl(ServerUrl.of("https://api.adservice.example/"))
            .build();
}
