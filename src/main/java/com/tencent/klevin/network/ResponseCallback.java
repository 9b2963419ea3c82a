/*
 * Receives either the Response for a finished Request or the Exception that stopped it.
 */
package com.tencent.klevin.network;

import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;

/**
 * 网络请求响应回调
 */
public interface ResponseCallback {
    void onResponse(Request request, Response response);
    void onError(Exception exception);
}
