package com.tencent.klevin.ads.widget;

/**
 * 奖励视频广告的落地页
 */
public interface EndCard {
    /**
     * 设置监听器
     * @param listener 广告监听回调接口
     */
    void setListener(EndCardListener listener);

    /**
     * 显示出来
     */
    void show();

    /**
     * 隐藏掉
     */
    void hide();

    /**
     * 落地页是否正在显示
     * @return true 表示正在显示
     */
    boolean isShowing();

    /**
     * 释放资源
     */
    void destroy();

    /**
     * 监听器
     */
    interface EndCardListener {
        /**
         * 广告就绪
         * @param endCard 就绪的广告
         */
        void onReady(EndCard endCard);

        /**
         * 出现错误
         * @param endCard 出现错误的广告
         * @param code    错误码
         * @param msg     错误信息
         */
        void onError(EndCard endCard, int code, String msg);

        /**
         * 用户点击了下载
         */
        void onDownload();

        /**
         * 点击类型不为下载时回调
         */
        void onClose();
    }
}
