/*
 * Declares one ad's show, click, close, error (code and message) and detail-page-close callbacks.
 */
package com.tencent.klevin.listener;

/**
 * 广告交互回调，各广告类型的监听器在此基础上扩展
 */
public interface AdListener {

    void onAdShow();

    void onAdClick();

    void onAdClosed();

    void onAdError(int code, String message);

    /**
     * 详情页（落地页、下载页等）关闭，interactionType 为触发该页面的交互类型
     */
    void onAdDetailClosed(int interactionType);
}
