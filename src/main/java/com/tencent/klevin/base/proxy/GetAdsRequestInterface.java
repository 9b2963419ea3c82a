/*
 * A Retrofit service for the ad request, typed with the protobuf request and response messages.
 */
package com.tencent.klevin.base.proxy;

import com.tencent.protocol.sspservice.SspRequest;
import com.tencent.protocol.sspservice.SspResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ad request: the protobuf SspRequest POSTed to the ad server (the Wire converter makes the
 * body), answered by an SspResponse.
 */
public interface GetAdsRequestInterface {
    /**
     * The relative path is resolved against the Retrofit instance's base URL.
     */
    @POST("v2/ssp/get/ads")
    Call<SspResponse> getPbCall(@Body SspRequest request);
}
