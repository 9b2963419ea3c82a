/*
 * Maps each numeric error code to a fixed message, and marks whether the code comes from the ad
 * server (SSP) or is raised inside the SDK. Listeners get code and message straight from a
 * constant, while fromCode turns a server-returned number back into a constant and considers only
 * the server-side entries.
 */
package com.tencent.klevin.ad.show;

public enum AdErrorCode {

    // SDK错误码

    SSP_SUCCESS(0, "成功", true),

    SSP_APPID_EXCEPTION(1110, "应用ID异常", true),

    SSP_ADUNIT_EXCEPTION(1111, "资源位异常", true),

    SSP_CRM_EXCEPTION(1113, "资源位平台匹配异常", true),

    SSP_NOFILLD(1207, "流量异常无广告返回", true),

    SSP_NOFILLA(5300, "无广告填充", true),

    SSP_NOFILLB(5301, "无广告填充", true),

    SSP_NOFILLC(5302, "无广告填充", true),

    SSP_LIMITA(5400, "请求过于频繁", true),

    SSP_LIMITB(5402, "请求过于频繁", true),

    // SDK自定义错误码

    SDK_INIT_ERROR(12001, "SDK初始化错误", false),

    SDK_INTERNAL_ERROR(12002, "SDK内部错误", false),

    SDK_INIT_UNINITIALIZED(12003, "SDK未初始化", false),

    SDK_INIT_EXCEPTION(14001, "初始化错误", false),

    SDK_INIT_CONFIG_ERROR(14002, "工程配置错误", false),


    // ---------------- 网络异常，错误码大于13000，小于14000

    SDK_NETWORK_EXCEPTION(13001, "网络异常", false),

    SDK_NETWORK_TIMEOUT(13002, "网络超时", false),

    SDK_NETWORK_NOTREACHABLE(13003, "网络不可用", false),

    AD_REQUEST_FAILED(13004, "广告请求失败", false),

    AD_REQUEST_TIMEOUT(13005, "广告请求超时", false),

    AD_REQUEST_UNKNOWN_HOST(13006, "域名解析失败", false),

    AD_REQUEST_CONNECT_EXCEPTION(13007, "网络连接异常", false),

    AD_REQUEST_INTERRUPTED(13008, "广告请求被中断", false),

    // --------------- SDK已经初始化 配置错误：错误码大于14000，小于15000

    AD_REQUEST_SPLASH_TIMEOUT(14003, "开屏广告拉取超时", false),

    AD_NULL_POSID_ERROR(14004, "资源位ID请求为空", false),

    AD_INVALID_ADCOUNT(14005, "广告数量错误", false),

    AD_MISMATCH_ORIENTATION(14006, "应用横竖方向参数与广告位支持方向不匹配", false),

    AD_INVALID_FUNCTION(14007, "功能不可用", false),

    // ---------------- AD 相关功能失败：错误码大于15000

    AD_REQUEST_INVALID_RESPONSE(15001, "服务端数据错误", false),

    AD_VIDEO_DOWNLOAD_ERROR(15002, "视频素材下载错误", false),

    AD_VIDEO_PLAY_ERROR(15003, "视频素材播放错误", false),

    AD_REQUEST_PARSEDATA_FAIL(15004, "数据解析失败", false),

    AD_REQUEST_NOADRESPONSE(15005, "数据解析无Ad", false),

    AD_REQUEST_MISSDATA_ERROR(15006, "返回数据缺失必要字段", false),

    AD_INVALIDCACHE_ERROR(15007, "缓存数据解析失败", false),

    AD_IMAGE_DOWNLOAD_ERROR(15008, "图片下载错误", false),

    // 其它异常
    AD_NOTMAINTHREAD_ERROR(15009, "非主线程UI操作", false),

    AD_REQUEST_NULL_RESPONSE(15010, "服务端返回空数据", false),

    AD_REQUEST_RESPONSE_PARSE_EXCEPTION(15011, "服务端数据解析异常", false),

    AD_IMG_SHOW_ERROR(15012, "图片素材展示错误", false),

    AD_FILE_NOT_EXIST(15013, "素材文件不存在", false),

    AD_CREATE_WEBVIEW_FAILED(15014, "WebView创建失败", false),

    ANDROID_LOW_SDK_ERROR(15015, "Android系统版本过低", false);

    /**
     * Numeric value passed to onAdError callbacks; values are grouped by range, such as 13xxx for
     * network failures and 15xxx for ad data and display failures.
     */
    public final int code;

    public final String message;

    /**
     * True only for the first ten constants, codes 0 through 5402; these are the only entries
     * fromCode can return.
     */
    private final boolean isSsp;

    private AdErrorCode(int errorCode, String errorMsg, boolean isSsp) {
        this.code = errorCode;
        this.message = errorMsg;
        this.isSsp = isSsp;
    }

    /**
     * Scans values() in declaration order and returns the first server-side constant with this
     * code. SDK-defined codes never match, so fromCode(5300) gives SSP_NOFILLA but fromCode(13001)
     * gives null, as does any unlisted number; callers must handle null.
     */
    public static AdErrorCode fromCode(int code) {
        for (AdErrorCode adErrorCode : values()) {
            if (adErrorCode.isSsp && adErrorCode.code == code) {
                return adErrorCode;
            }
        }

        return null;
    }

}
