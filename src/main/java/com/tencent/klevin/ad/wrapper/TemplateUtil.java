/*
 * Maps an ad template number to an ad type, to a type name for logs and to a display type.
 */
package com.tencent.klevin.ad.wrapper;

import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.AdTypeMapper;

/**
 * 广告模板（adm.template）与广告类型之间的换算
 */
public class TemplateUtil {

    /**
     * 模板对应的广告类型。100-105 按 AdTypeMapper 换算；互动（试玩）模板属激励广告，
     * 201-204 为原生广告（201/203 图片、202/204 视频）；其余为 NONE_AD。
     */
    public static AdType getAdType(long template) {
        // The mapper decides first; only when it yields NONE_AD are the playable and native ranges
        // tried. Example: if the mapper gives NONE_AD, 302 gets template type 10005 and so
        // REWARD_AD, and 203 gets NATIVE_AD.
        AdType adType = AdTypeMapper.fromTemplate(template);
        if (adType != AdType.NONE_AD) {
            return adType;
        }
        if (getTemplateType(template) == 10005) {
            return AdType.REWARD_AD;
        }
        if (template >= 201 && template <= 204) {
            return AdType.NATIVE_AD;
        }
        return AdType.NONE_AD;
    }

    /**
     * 日志上报用的广告类型名，与 KlevinManager2.getAdTypeName 一致；未知类型为空串。
     */
    public static String getAdTypeName(AdType adType) {
        String type = "";
        switch (adType) {
            case SPLASH_AD:
                type = "SplashAD";
                break;
            case INTERSTITIAL_AD:
                type = "InterstitialAD";
                break;
            case REWARD_AD:
                type = "EncourageAD";
                break;
            case NATIVE_AD:
                type = "NativeAD";
                break;
            case NATIVE_EXPRESS_AD:
                type = "NativeExpressAD";
                break;
        }
        return type;
    }

    /**
     * 模板的展示类型：10005 为互动（试玩）模板 301（横屏）/302（竖屏），由 InteractiveActivity 展示；
     * 其它模板为 0。
     */
    public static int getTemplateType(long template) {
        // Only the two playable templates get a display type; getAdType relies on this to class
        // them as reward ads.
        if (template == 301 || template == 302) {
            return 10005;
        }
        return 0;
    }
}
