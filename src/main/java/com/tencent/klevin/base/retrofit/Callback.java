/*
 * Extends Retrofit's callback with hooks for the start and end of a call.
 */
package com.tencent.klevin.base.retrofit;

import retrofit2.Call;

/**
 * The SDK's Retrofit callback: retrofit2's response and failure, plus the start and the end of a
 * call for implementations that track them.
 */
public interface Callback<T> extends retrofit2.Callback<T> {

    void onStart(Call<T> call);

    void onCompleted(Call<T> call);
}
