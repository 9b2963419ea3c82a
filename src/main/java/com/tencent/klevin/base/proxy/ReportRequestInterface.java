/*
 * A Retrofit service that fires one tracking URL and returns the raw body.
 */
package com.tencent.klevin.base.proxy;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Tracking report: a GET of the ad-supplied URL, macros already filled in.
 */
public interface ReportRequestInterface {
    @GET
    Call<ResponseBody> reportUrlSync(@Url String url);
}
