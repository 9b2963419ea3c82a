/*
 * Integer codes for SDK and splash-ad events, grouped by range: 800s for initialization, 900s for
 * request and readiness problems, 1000s for system and parameter errors, 2000 for creative
 * download, and 3000s for display lifecycle.
 */
package com.tencent.klevin.base.okhttp;

public class ErrorCode {
    public static final int KLAdEvent_InitSuccess = 800;
    /**
     * Init codes are offsets from 800, so InitError is 801 and NoInit is 802.
     */
    public static final int KLAdEvent_InitError = KLAdEvent_InitSuccess + 1;
    public static final int KLAdEvent_NoInit = KLAdEvent_InitSuccess + 2;

    public static final int KLSplashAdEvent_preparing = 900;
    public static final int KLSplashAdEvent_CreativeError = 901;
    public static final int KLSplashAdEvent_NetError = 902;
    public static final int KLSplashAdEvent_NotAdsReady = 903;
    public static final int KLSplashAdEvent_AdConfigRspError = 904;
    public static final int KLSplashAdEvent_Timeout = 905;
    public static final int KLSplashAdEvent_AppStateInactive = 906;
    public static final int KLSplashAdEvent_SendRequest = 907;
    public static final int KLSplashAdEvent_ReceiveResponse = 908;
    public static final int KLSplashAdEvent_MeetTheRewardConditions = 909;
    /**
     * 999 sits apart from the 900 to 909 run as the undefined-failure code.
     */
    public static final int KLSplashAdEvent_FailUndefined = 999;

    public static final int KLSplashAdEvent_SystemError = 1001;
    public static final int KLSplashAdEvent_ParamIllegal = 1002;
    public static final int KLSplashAdEvent_NotAdsReturn = 1003;

    public static final int KLSplashAdEvent_CreativeDownloadSuccess = 2000;
    public static final int KLSplashAdEvent_AdShowSucc = 3000;
    /**
     * Display codes count up from AdShowSucc: 3000 is shown, 3001 play completion, and so on to
     * 3005 app inactive; changing AdShowSucc shifts all five.
     */
    public static final int KLSplashAdEvent_AdPlayCompletion = KLSplashAdEvent_AdShowSucc + 1;
    public static final int KLSplashAdEvent_AdShowFinish = KLSplashAdEvent_AdShowSucc + 2;
    public static final int KLSplashAdEvent_AdSkip = KLSplashAdEvent_AdShowSucc + 3;
    public static final int KLSplashAdEvent_AdTap = KLSplashAdEvent_AdShowSucc + 4;
    public static final int KLSplashAdEvent_OnAppInactive = KLSplashAdEvent_AdShowSucc + 5;
}
