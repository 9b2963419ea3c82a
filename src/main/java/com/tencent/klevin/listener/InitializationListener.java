/*
 * Reports SDK start-up success or error, and separately the device identifier result.
 */
package com.tencent.klevin.listener;

/**
 * SDK 初始化回调
 */
public interface InitializationListener {

    void onSuccess();

    void onError(int code, String message);

    /**
     * 设备标识（OAID）获取结果，异步回调
     */
    void onIdentifier(boolean support, String identifier);
}
