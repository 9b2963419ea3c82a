/*
 * Callback for HTTP calls: request failure, typed success, rejected response with message, or
 * coded error.
 */
package com.tencent.klevin.base.okhttp;

import okhttp3.Request;
import okhttp3.Response;

public interface BaseCallback<T> {

    void onFailure(Request request, Exception e);

    void onSuccess(Response response, T t);

    void onFalse(Response response, String msg);

    void onError(Response response, int errorCode, Exception e);

}
