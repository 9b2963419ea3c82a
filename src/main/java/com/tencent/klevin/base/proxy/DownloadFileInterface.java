/*
 * A Retrofit service that downloads a file from a full URL given at call time.
 */
package com.tencent.klevin.base.proxy;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * A creative (image or video) from its absolute URL, streamed: the caller writes it to a file in
 * chunks.
 */
public interface DownloadFileInterface {
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
