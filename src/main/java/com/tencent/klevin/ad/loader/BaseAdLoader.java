/*
 * Requests ads from the SSP server and turns the reply into AdInfo objects for a subclass. load()
 * checks SDK state and the network, builds a protobuf request from app, device and position data,
 * posts it with OkHttp and may schedule a cancel timer after waitTime. ResponseCallback then calls
 * the handle* methods on the thread OkHttp uses. Failures are logged to LogReporter as ssp_fail
 * and sent to the listener through notifyError, which posts to a main-thread handler. Parsed ads
 * reach the subclass through onAdsLoaded, and the protected helpers fetch web templates,
 * downloading each distinct template URL once.
 */
package com.tencent.klevin.ad.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.webtemplate.WebTemplateManager;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.wrapper.TemplateUtil;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.cache.WidgetCacheManager;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.http.HttpClient;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.DeviceInfoUtils;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.utils.SdkTicketUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.tencent.klevin.utils.ServerUrl;

/**
 * Subclasses supply onAdsLoaded; each load() overwrites sspRequest and requestTime, which the
 * handlers for that request then read.
 */
public abstract class BaseAdLoader {

    /**
     * Context and config are read once from SdkEnvironment at construction.
     */
    private final Context context;
    private final KlevinConfig config;

    /**
     * Bound to the main looper, so listener callbacks and the load timer run on the main thread;
     * ResponseCallback also removes the pending timer from this queue.
     */
    protected Handler handler;
    protected AdRequest adRequest;
    protected Sspservice.SspRequestComp sspRequest;
    protected AdLoadListener<?> adLoadListener;

    /**
     * Set just before the call is enqueued; ResponseCallback derives elapsedTime from it in
     * milliseconds.
     */
    long requestTime;
    int elapsedTime;

    /**
     * Zero or less means load() schedules no cancel timer.
     */
    private long waitTime = 0;

    public BaseAdLoader(AdRequest adRequest, AdLoadListener<?> l) {
        this.adRequest = adRequest;
        this.adLoadListener = l;
        context = SdkEnvironment.getInstance().getContext();
        config = SdkEnvironment.getInstance().getConfig();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求ssp广告成功回调
     */
    /*package*/ void handleResponse(Sspservice.SspResponseComp response) {
        // Called after the body parsed: a null message maps to an invalid-response error, a
        // non-zero code passes the server's code and errMsg straight to the listener, and only
        // code 0 reaches handleAds.
        if (response == null) {
            notifyError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code,
                    AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
            // Each failure path both notifies the listener and logs ssp_fail with the single
            // requested position and the measured elapsedTime.
            LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                    AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message,
                    "", 0, "", "error", sspRequest.position[0], elapsedTime);
            return;
        }
        //请求广告失败
        if (response.code != 0) {
            ARMLog.d("KLEVINSDK_adLoad", "加载广告失败, code=" + response.code);
            notifyError(response.code, response.errMsg);
            LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                    response.code, response.errMsg, "", 0, "", "error", sspRequest.position[0], elapsedTime);
            return;
        }
        handleAds(response);
    }

    /**
     * 请求ssp广告被中断
     */
    /*package*/ void handleInterrupted(Exception e) {
        // Unlike the other handlers, this reports only to LogReporter; the listener is not
        // notified.
        ARMLog.d("KLEVINSDK_adLoad", "timeout interrupted, " + e.getMessage());
        LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                AdErrorCode.AD_REQUEST_INTERRUPTED.code, e.toString(),
                "", 0, "", "error", sspRequest.position[0], elapsedTime);
    }

    /**
     * 解析ssp广告数据失败
     */
    /*package*/ void handleParseException(Exception e) {
        // Reached when anything in ResponseCallback's parsing block throws other than an
        // InterruptedIOException; the exception is passed on so notifyError can log its message.
        notifyError(AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION.code,
                AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION.message, e);
        LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION.code, e.toString(),
                "", 0, "", "error", sspRequest.position[0], elapsedTime);
    }

    /**
     * 请求ssp广告发生异常
     */
    /*package*/ void handleRequestException(Exception e) {
        int errorCode;
        AdErrorCode adError;
        // Starts from a generic request failure and narrows by exception type, e.g. an
        // UnknownHostException gives AD_REQUEST_UNKNOWN_HOST. The listener gets the enum message
        // while the log gets e.toString().
        errorCode = AdErrorCode.AD_REQUEST_FAILED.code;
        adError = AdErrorCode.AD_REQUEST_FAILED;
        if (e instanceof SocketTimeoutException) {
            errorCode = AdErrorCode.AD_REQUEST_TIMEOUT.code;
            adError = AdErrorCode.AD_REQUEST_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            errorCode = AdErrorCode.AD_REQUEST_UNKNOWN_HOST.code;
            adError = AdErrorCode.AD_REQUEST_UNKNOWN_HOST;
        } else if (e instanceof ConnectException) {
            errorCode = AdErrorCode.AD_REQUEST_CONNECT_EXCEPTION.code;
            adError = AdErrorCode.AD_REQUEST_CONNECT_EXCEPTION;
        }
        notifyError(errorCode, adError.message, e);
        LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                errorCode, e.toString(),
                "", 0, "", "error", sspRequest.position[0], elapsedTime);
    }

    /**
     * 请求ssp广告返回空数据
     */
    /*package*/ final void handleNullResponse() {
        // Used when the HTTP response carried no body.
        notifyError(AdErrorCode.AD_REQUEST_NULL_RESPONSE.code,
                AdErrorCode.AD_REQUEST_NULL_RESPONSE.message);
        LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_fail",
                AdErrorCode.AD_REQUEST_NULL_RESPONSE.code, AdErrorCode.AD_REQUEST_NULL_RESPONSE.message,
                "", 0, "", "error", sspRequest.position[0], elapsedTime);
    }


    private void handleAds(Sspservice.SspResponseComp comp) {
        // A response with no positions has no ad for the listener.
        if (comp == null || comp.posAd == null || comp.posAd.length <= 0) {
            notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code,
                    AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
            return;
        }
        // A null position or one with a non-zero code triggers an error callback but the loop
        // continues, so one response can yield several onAdLoadError calls and still reach
        // onAdsLoaded. Example: a position with three ads, one null and one failing parse, skips
        // the null silently, sends one error and passes a list of one ad.
        List<AdInfo> adCompList = new ArrayList<>();
        for (Sspservice.PosAd posAd : comp.posAd) {
            if (posAd == null || posAd.code != 0) {
                notifyError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code,
                        AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
                continue;
            }
            for (Sspservice.Ad ad : posAd.ad) {
                if (ad == null) {
                    continue;
                }
                AdInfo adInfo = new AdInfo(comp.requestId, posAd.posId, ad);
                if (adInfo.parse()) {
                    adCompList.add(adInfo);
                    // Response time is derived, not measured: requestTime 1000 with elapsedTime
                    // 250 gives 1250.
                    adInfo.getAdStat().setRequestTime(requestTime);
                    adInfo.getAdStat().setResponseTime(requestTime + elapsedTime);
                } else {
                    notifyError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code,
                            AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
                }
            }
        }
        // If nothing parsed, there is neither a success log nor onAdsLoaded; the listener has only
        // the error callbacks above, if any.
        if (adCompList.size() > 0) {
            LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_success",
                    0, "", "", 0, "", "success", sspRequest.position[0], elapsedTime);
            onAdsLoaded(adCompList);
        }
    }

    /**
     * Maps the location provider name to the numeric locationType sent in GeoComp; any other
     * provider name gives 0.
     */
    private int getLocationType(String provider) {
        switch (provider) {
            case LocationManager.GPS_PROVIDER:
                return 1;
            case LocationManager.NETWORK_PROVIDER:
                return 2;
            case LocationManager.PASSIVE_PROVIDER:
                return 3;
            default:
                return 0;
        }
    }

    private int getScreenType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Keeps only the size bits; LARGE and XLARGE give 5, while SMALL, NORMAL and UNDEFINED
        // give 4.
        int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 5;
        }
        return 4;
    }

    /**
     * Returns "zh" only for zh with country CN in any case, "tc" for any other zh locale such as
     * zh_TW, "en" for English in any country and "unknown" otherwise.
     */
    private String getLanguage2() {
        String language = Locale.getDefault().getLanguage();
        if (language.toLowerCase().equals("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.toLowerCase().equals("cn")) {
                return "zh";
            } else {
                return "tc";
            }
        } else if (language.toLowerCase().equals("en")) {
            return "en";
        }
        return "unknown";
    }

    /**
     * Without a DeviceInfoService from the router, the ids, geo, brand, model, OS version and
     * language stay at their protobuf defaults; only deviceOs, screen size, network, carrier, user
     * agent and device type are set.
     */
    private Sspservice.DeviceComp buildDeviceComp(Context context) {
        Sspservice.DeviceComp deviceComp = new Sspservice.DeviceComp();
        DeviceInfoService idProvider = ServiceRouter.getInstance().getService(DeviceInfoService.class);
        if (idProvider != null) {
            deviceComp.deviceId = idProvider.getDeviceId2();
        }

        deviceComp.deviceOs = getLanguage2();

        if (idProvider != null) {
            Sspservice.GeoComp geo = new Sspservice.GeoComp();
            Location location = idProvider.getLocation();
            if (location != null) {
                geo.latitude = location.getLatitude();
                geo.longitude = location.getLongitude();
                geo.locationType = getLocationType(location.getProvider());

                // These come from the default locale as ISO3 codes, not from the Location itself.
                geo.geoSource = Locale.getDefault().getISO3Country();
                geo.geoAddress = Locale.getDefault().getISO3Language();
            } else {
                // Without a location the geo block is still sent, with zero coordinates, type 0
                // and empty strings.
                geo.latitude = 0.0;
                geo.longitude = 0.0;
                geo.locationType = 0;
                geo.geoSource = "";
                geo.geoAddress = "";
            }
            deviceComp.geo = geo;
        }

        if (idProvider != null) {
            deviceComp.deviceBrand = idProvider.getDeviceBrand();
            deviceComp.deviceModel = idProvider.getDeviceModel();
            deviceComp.osVersion = idProvider.getOsVersion();
            deviceComp.deviceLanguage = idProvider.getLanguage();
        }
        deviceComp.screenWidth = DisplayUtils.getOrientedWidth(context);
        deviceComp.screenHeight = DisplayUtils.getOrientedHeight(context);
        deviceComp.networkType = NetworkUtils.getNetworkType(context);
        deviceComp.carrier = NetworkUtils.getCarrier(context);
        // Empty when the "http.agent" system property is unset.
        deviceComp.userAgent = System.getProperty("http.agent", "");
        deviceComp.deviceType = getScreenType(context);

        if (idProvider != null) {
            String androidId = idProvider.getAndroidId();
            // The Android ID is sent only when it has at least six characters; otherwise,
            // including null or empty, the OAID is sent instead, so at most one of the two fields
            // is set.
            if (!TextUtils.isEmpty(androidId) && androidId.length() >= 6) {
                deviceComp.androidId = androidId;
            } else {
                deviceComp.oaid = idProvider.getOaid();
            }
        }

        return deviceComp;
    }


    /**
     * Any exception while building, such as a non-numeric app id failing Long.parseLong, is logged
     * and makes the whole result null.
     */
    private Sspservice.SspRequestComp buildSspRequest(Context context, AdRequest adRequest) {
        Sspservice.SspRequestComp ssp = new Sspservice.SspRequestComp();
        try {
            Sspservice.App app = new Sspservice.App();
            // appId
            app.appId = Long.parseLong(config.getAppId());
            // appVer
            app.appVer = ApkFileUtils.getAppVersion(context);
            // appPkg
            app.appPkg = ApkFileUtils.getPackageName(context);
            // sdkVer
            app.sdkVer = "2.11.0.3";
            // personalRecommendSwitch 1为个性化推荐，2为非个性化推荐
            app.personalRecommendSwitch = config.isPersonalizeEnabled() ? 1 : 2;

            // Milliseconds times 1000, e.g. 1234 ms gives "1234000"; the same string goes into
            // sdkTicket and ssp.timestamp.
            String timestamp = String.valueOf(System.currentTimeMillis() * 1000);

            // device
            Sspservice.DeviceComp deviceComp = buildDeviceComp(context);
            // The client id is the ticket ResponseCallback stores from an earlier response; until
            // one exists the full device is sent and cached, afterwards the ticket plus a merged
            // device is sent.
            if (TextUtils.isEmpty(DeviceInfoUtils.getClientId())) {
                // 没ticket，传完整的device
                ssp.device = deviceComp;
                DeviceInfoUtils.setDeviceComp(deviceComp);
            } else {
                // 有ticket，传sdkTicket和合并后的device
                ssp.sdkTicket = SdkTicketUtils.build(DeviceInfoUtils.getClientId(), timestamp);
                ssp.device = DeviceInfoUtils.mergeDeviceComp(deviceComp);
            }

            // position
            List<Sspservice.Position> list = new ArrayList<>();
            // Only one position is ever built, which is why the handlers read position[0].
            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();
            list.add(position);

            ssp.app = app;
            ssp.position = list.toArray(new Sspservice.Position[list.size()]);
            ssp.requestId = DeviceInfoUtils.generateUniqueId();
            ssp.timestamp = timestamp;

        } catch (Exception e) {
            ARMLog.w("KLEVINSDK_adLoad", "buildSspRequest exception: " + e.getMessage());
            return null;
        }
        return ssp;
    }

    /**
     * Takes effect only if set before load(), which reads it right after enqueuing the call.
     */
    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * 请求广告
     */
    public void load() {
        ARMLog.e("KLEVINSDK_adLoad", "call load ad");
        // Both precondition failures only notify the listener; nothing is sent or logged to
        // LogReporter.
        if (!SdkEnvironment.getInstance().isInitialized()) {
            notifyError(AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            return;
        }
        // A null result makes sspRequest.toString() below throw, which the catch reports as
        // SDK_INTERNAL_ERROR.
        sspRequest = buildSspRequest(context, adRequest);
        try {
            ARMLog.e("KLEVINSDK_adLoad", "load ad " + adRequest.getAdType() + " sspRequest->\n"
                    + sspRequest.toString());
            ARMLog.d("KLEVINSDK_adLoad", "开始请求广告：appid=" + config.getAppId()
                    + ", requestId=" + sspRequest.requestId);
            LogReporter.report(TemplateUtil.getAdTypeName(adRequest.getAdType()), sspRequest.requestId, "ssp_request", 0,
                    "", "", 0, "", "start", sspRequest.position[0], 0);

            String url = ServerUrl.of((config.isTestEnv() ? "https://test.api.ads.example/" : "https://api.ads.example/") + "v2/ssp/get_ads_comp");

            Request ssp_request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/x-protobuf"), MessageNano.toByteArray(sspRequest))).build();
            HttpClient.setTimeout(ssp_request, 5);

            final Call call = HttpClient.newCall(ssp_request);
            // Taken right before enqueue, so elapsedTime covers the time until OkHttp delivers a
            // response or failure.
            requestTime = System.currentTimeMillis();
            call.enqueue(new ResponseCallback(this));
            if (waitTime > 0 && handler != null) {
                ARMLog.e("KLEVINSDK_adLoad", "load ad waitTime: " + waitTime);
                // Once enqueued the call reports isExecuted, so when the timer fires it cancels
                // the call and calls onLoadTimeout; ResponseCallback then returns early on the
                // cancelled call, so the listener gets no result from this class.
                Message message = Message.obtain(handler, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (call.isExecuted()) {
                                call.cancel();
                                onLoadTimeout();
                            }
                        } catch (Throwable t) {
                            KlevinManager.reportException(t);
                        }
                    }
                });
                // Using adRequest as the token lets removeCallbacksAndMessages(adRequest) drop
                // this timer once a result or failure arrives.
                message.obj = adRequest;
                //广告加载超时
                handler.sendMessageDelayed(message, waitTime);
            }
        } catch (Exception e) {
            // Drops the timer if it was scheduled before the exception.
            handler.removeCallbacksAndMessages(adRequest);
            notifyError(AdErrorCode.SDK_INTERNAL_ERROR.code,
                    AdErrorCode.SDK_INTERNAL_ERROR.message, e);
        }
    }

    /**
     * Only logs here; subclasses in the package can override it to react to the timeout.
     */
    void onLoadTimeout() {
        ARMLog.d("KLEVINSDK_adLoad", "加载超时: " + adRequest.getAdType());
    }

    /**
     * Posting to the main looper means the listener runs on the main thread even when called from
     * an OkHttp thread; anything the listener throws goes to reportException instead of escaping.
     */
    void notifyError(final int errorCode, final String errorMessage, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ARMLog.d("KLEVINSDK_adLoad", errorMessage + ", " + (exception != null ? exception.getMessage() : ""));
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadError(errorCode, errorMessage);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    void notifyError(final int errorCode, final String errorMessage) {
        notifyError(errorCode, errorMessage, null);
    }

    /**
     * Receives a non-empty list of parsed ads, on the thread that delivered the OkHttp response.
     */
    abstract void onAdsLoaded(List<AdInfo> list);

    /**
     * Looks up each ad's template URL by template id through AdConfig, stores it on the ad even
     * when empty, and groups ads by URL. Example: URLs A, A, B and one empty give two downloads,
     * and A's callback sets the template on both A ads.
     */
    protected void cacheWebTemplates(String requestId, List<AdInfo> adInfos, Sspservice.Position position) {
        if (adInfos == null || adInfos.size() <= 0) {
            return;
        }
        Map<String, List<AdInfo>> templateMap = new HashMap<>(adInfos.size());
        for (AdInfo adInfo : adInfos) {
            if (adInfo == null) {
                continue;
            }
            long template = adInfo.getTemplate();
            String templateUrl = "";
            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            if (adConfig != null) {
                templateUrl = adConfig.getString("template_url", template);
            }
            adInfo.setWebTemplateUrl(templateUrl);
            if (TextUtils.isEmpty(templateUrl)) {
                continue;
            }
            //缓存广告模板，相同模板只请求一次。
            if (!templateMap.containsKey(templateUrl)) {
                List<AdInfo> list = new ArrayList<>();
                list.add(adInfo);
                templateMap.put(templateUrl, list);
            } else {
                templateMap.get(templateUrl).add(adInfo);
            }
        }

        for (String templateUrl : templateMap.keySet()) {
            List<AdInfo> list = templateMap.get(templateUrl);

            TemplateCacheCallback callback = new TemplateCacheCallback(templateUrl, list);
            ARMLog.v("KLEVINSDK_adLoad", "cacheWebTemplatesAsync templateUrl: " + templateUrl);
            //开始下载模板
            WebTemplateManager.getInstance().downloadTemplate(templateUrl, requestId, position, callback);
        }
    }

    /**
     * Single-ad form of cacheWebTemplates, with an inline callback that writes only to this ad.
     */
    protected void cacheWebTemplate(AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        long template = adInfo.getTemplate();
        String templateUrl = "";
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            //根据模板 id获取模板url
            templateUrl = adConfig.getString("template_url", template);
        }
        adInfo.setWebTemplateUrl(templateUrl);
        if (TextUtils.isEmpty(templateUrl)) {
            return;
        }
        //广告模板下载完成回调
        final String url = templateUrl;
        WebTemplateManager.TemplateCallback callback = new WebTemplateManager.TemplateCallback() {
            @Override
            public void onFailure() {
                //获取模板失败，则从缓存获取
                ARMLog.v("KLEVINSDK_adLoad", "onGetTemplateFailed");
                // Falls back to any previously cached content for the URL; with none, the ad's
                // template stays unset.
                String content = WebTemplateManager.getInstance().getCachedContent(url);
                if (!TextUtils.isEmpty(content) && adInfo != null) {
                    adInfo.setWebTemplate(content);
                }
            }

            @Override
            public void onSuccess(String content) {
                ARMLog.v("KLEVINSDK_adLoad", "onGetTemplateSuccess");
                //模板下载成功回调
                if (adInfo != null) {
                    adInfo.setWebTemplate(content);
                }
            }
        };
        //开始下载模板
        WebTemplateManager.getInstance().downloadTemplate(templateUrl, adInfo.getRequestId(), adInfo.getPosition(), callback);
    }

    protected void clearWidgetCache() {
        WidgetCacheManager.getInstance().clearCache(context);
    }

    /**
     * Static, so it holds no reference to the loader; it applies one downloaded or cached template
     * to every ad sharing its URL.
     */
    private static class TemplateCacheCallback implements WebTemplateManager.TemplateCallback {

        private String templateUrl;
        private List<AdInfo> adInfos;

        private TemplateCacheCallback(String templateUrl, List<AdInfo> adInfos) {
            this.templateUrl = templateUrl;
            this.adInfos = adInfos;
        }

        private void setTemplateForAll(String template) {
            if (adInfos != null) {
                for (AdInfo adInfo : adInfos) {
                    if (adInfo != null) {
                        adInfo.setWebTemplate(template);
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            //获取模板失败，则从缓存获取
            ARMLog.v("KLEVINSDK_adLoad", "onGetTemplateFailed");
            // Same cache fallback as cacheWebTemplate; with no cached content the ads get no
            // template.
            String content = WebTemplateManager.getInstance().getCachedContent(templateUrl);
            if (!TextUtils.isEmpty(content)) {
                setTemplateForAll(content);
            }
        }

        @Override
        public void onSuccess(String content) {
            ARMLog.v("KLEVINSDK_adLoad", "onGetTemplateSuccess");
            //模板下载成功回调
            setTemplateForAll(content);
        }
    }

}
