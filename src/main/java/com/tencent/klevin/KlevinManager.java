package com.tencent.klevin;

import android.content.Context;

import com.tencent.klevin.listener.InitializationListener;

/**
 * 友链广告引擎初始化入口
 */
public final class KlevinManager {
    
    /**
     * Returned unchanged by getVersion.
     */
    private final static String VERSION = "2.0.0.21";

    /**
     * 获取版本信息
     *
     * @return 版本信息
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * 获取设备标识符
     *
     * @return 标识符
     */
    public static String getIdentifier() {
        // Delegates to KlevinManager2 and returns whatever its getOaid yields.
        return KlevinManager2.getInstance().getOaid();
    }

    /**
     * SDK 初始化，使用默认配置。
     *
     * @param context  访问用
     * @param callback 初始化回调接口
     */
    public static void init(Context context, InitializationListener callback) {
        // The default config has no appId, so init relies on the "Klevin.AppId" manifest meta-data
        // when the config is validated.
        init(context, new KlevinConfig.Builder().build(), callback);
    }

    /**
     * SDK 初始化, 详情参考{@link #init(Context, InitializationListener)}
     *
     * @param context  访问用
     * @param config   初始化配置类
     * @param callback 初始化回调接口
     */
    public static void init(Context context, KlevinConfig config, InitializationListener callback) {
        KlevinManager2.getInstance().init(context, config, callback);
    }

    /**
     * 上报 SDK 内部捕获的异常（错误日志 + 全链路日志）
     */
    public static void reportException(Throwable t) {
        com.tencent.klevin.core.KlevinManager2.getInstance().reportThrowable(t);
    }
}
