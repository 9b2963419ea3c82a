/*
 * Receives either the loaded ad or an error code and message.
 */
package com.tencent.klevin.listener;

/**
 * 广告加载回调，T 为加载成功时交给调用方的广告对象
 */
public interface AdLoadListener<T> {

    void onAdLoaded(T ad);

    void onAdLoadError(int code, String message);
}
