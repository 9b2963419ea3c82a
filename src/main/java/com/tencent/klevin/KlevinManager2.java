/*
 * Runs a single ad SDK manager that starts the SDK, sends ad requests to the ad server and handles
 * downloaded APKs. init checks its inputs on the main thread, then initSdk runs config loading on
 * a worker thread; that worker posts MSG_INIT_DOWNLOAD and MSG_FETCH_CONFIG to a main-looper
 * handler, and the handler re-posts the config fetch on an interval. loadWithTimeout builds a
 * protobuf SspRequest, submits it, and sends a parsed SspResponse through handleSspResponse,
 * handlePosAd and downloadMaterial, which hands each creative to a MaterialLoadTask on the thread
 * pool. A timeout runnable is tagged with the AdRequest, so each failure path can cancel it by
 * that token. When the APK downloader flag is 1, a download listener reports completed APK
 * downloads and opens the system installer for them.
 */
package com.tencent.klevin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.AdTypeMapper;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.bean.TrackBean;
import com.tencent.klevin.ads.receiver.InstallBroadcastReceiver;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.config.AdConfigManager;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.network.DefaultNetworkClient;
import com.tencent.klevin.network.ResponseCallback;
import com.tencent.klevin.network.http.DefaultRequest;
import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.notification.DownloadNotification;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.ApkInfoReader;
import com.tencent.klevin.utils.ClassUtils;
import com.tencent.klevin.utils.DeviceInfo;
import androidx.core.content.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.SPUtils;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.util.ThreadPoolUtil;
import com.tencent.tgpa.simple.Callback;
import com.tencent.tgpa.simple.TGPAManager;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.klevin.utils.ServerUrl;

/**
 * KLEVIN manager，includes init and load interface
 */
public class KlevinManager2 {

    /**
     * Application context, set partway through init before the config is checked, so it stays set
     * even when init then fails. It is null until init runs.
     */
    private Context appContext;
    private KlevinConfig config;
    /**
     * Set to true only at the end of a successful initSdk. isInitialized and loadWithTimeout read
     * it, and a load made before that point fails with SDK_INIT_UNINITIALIZED.
     */
    private Boolean initialized = false;
    /**
     * Starts empty and is filled by the TGPAManager callback in initSdk, or read back from
     * SharedPreferences by getOaid.
     */
    private String oaid = "";

    /**
     * Cache directories built by initCacheDirs during init and handed out by getCachePath. They
     * stay null until init reaches that step.
     */
    private String splashCacheDir;
    private String rewardCacheDir;
    private String interstitialCacheDir;
    /**
     * Lazily built caches used by getDevice and getApp. fillRequestParams builds its own local
     * copies for each request and does not touch these fields.
     */
    private Sspservice.Device device;
    private Sspservice.App app;
    /**
     * Runs on the main looper. It carries the two init messages, the repeating config fetch, and
     * one timeout runnable for each load, tagged with its AdRequest.
     */
    final MainHandler mainHandler = new MainHandler();

    /**
     * Runnable messages such as load timeouts run as Handler callbacks and never reach
     * handleMessage; only the two "what" codes below are dispatched here.
     */
    static class MainHandler extends Handler {

        static final int MSG_FETCH_CONFIG = 1001;

        static final int MSG_INIT_DOWNLOAD = 1002;

        private MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH_CONFIG:
                    // The fetch is followed by a re-post of the same message, so fetching repeats
                    // for as long as the process lives. The interval is in seconds and is scaled
                    // to milliseconds, so 300 gives a 300000 ms delay.
                    AdConfigManager.getInstance().fetchCloudConfig();
                    KlevinManager2.getInstance().mainHandler.sendEmptyMessageDelayed(MSG_FETCH_CONFIG,
                            AdConfigStore.getInstance().getRequestInterval() * 1000L);
                    break;
                case MSG_INIT_DOWNLOAD:
                    // A static nested handler holds no outer instance, so it reaches the manager
                    // through the singleton.
                    KlevinManager2.getInstance().initDownloadService(KlevinManager2.getInstance().getContext());
                    // Pending downloads are resumed only when the downloader flag is 1, the same
                    // flag that gates the listener set-up in initDownloadService.
                    if (AdConfigStore.getInstance().getApkDownloader() == 1) {
                        DownloadManager2.getInstance().resumePending();
                    }
                    break;
                default:
            }
        }
    }

    /**
     * True when the calling thread is the main looper's thread; init uses this to refuse calls
     * from worker threads.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private KlevinManager2() {

    }

    /**
     * Holder idiom: the JVM creates the instance once, lazily, on the first getInstance call, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final KlevinManager2 instance = new KlevinManager2();
    }

    /**
     * get KLEVINAPI manager instance
     * @return KLEVINAPI manager instance object
     */
    public static KlevinManager2 getInstance() {
        return SingletonHolder.instance;
    }

    public KlevinConfig getConfig() {
        return this.config;
    }

    /**
     * get Context
     * @return Context
     */
    public Context getContext() {
        return this.appContext;
    }

    /**
     * get oaid
     * @return String type oaid
     */
    public String getOaid() {
        // Returns the in-memory value first. If it is empty, it falls back to the value persisted
        // under "OAID", which is written only for values at least 6 characters long. It returns ""
        // when neither exists or when there is no context yet.
        if (StringUtils.isEmpty(oaid)) {
            Context context = getContext();
            if (context != null) {
                oaid = SPUtils.SPGetString(context, "OAID", oaid);
            }
        }
        return oaid;
    }

    /**
     * get init or not
     * @return true if initialization has been completed, false if initialization has not been done or is not completed
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @param context                   context
     * @param config                   config class
     * @param listener             init callback
     */
    public void init(Context context, KlevinConfig config, InitializationListener listener) {
        // Each rejection below reports SDK_INIT_ERROR, or SDK_INIT_CONFIG_ERROR for a bad config,
        // and returns without changing initialized.
        if (!isMainThread()) {
            Log.e("KLEVINSDK_ads", "is not main thread!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        if (context == null) {
            Log.e("KLEVINSDK_ads", "context is null!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        // The application context is kept rather than the caller's context, so an Activity passed
        // in is not held by the singleton.
        this.appContext = context.getApplicationContext();

        if (config == null) {
            Log.e("KLEVINSDK_ads", "config is null!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }

        this.config = config;

        // A null listener is allowed: init still proceeds, and every callback site checks for
        // null.
        if (listener == null) {
            Log.w("KLEVINSDK_ads", "init callback is null, will not cb!");
        }
        if (!this.config.checkValidity(this.appContext)) {
            Log.e("KLEVINSDK_ads", "please check config!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_CONFIG_ERROR.code, AdErrorCode.SDK_INIT_CONFIG_ERROR.message);
            }
            return;
        }
        initSdk(appContext, config, listener);
    }

    /**
     * Synchronized so that concurrent calls run one at a time. After a success, later calls only
     * report onSuccess, except in the test environment, where every step runs again.
     */
    private synchronized void initSdk(final Context context, final KlevinConfig config, InitializationListener listener) {
        try {
            // Test-environment configs skip this short-circuit, so initialization can be repeated.
            if (initialized && !config.isTestEnv()) {
                if (null != listener) {
                    listener.onSuccess();
                }
                ARMLog.s("KLEVINSDK_ads", "已经初始化了");
                return;
            }
            ARMLog.s("KLEVINSDK_ads", "开始初始化");
            // 初始化配置相关
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    AdConfigManager.getInstance().initConfig(context);
                    mainHandler.sendEmptyMessage(MainHandler.MSG_INIT_DOWNLOAD);
                    mainHandler.sendEmptyMessage(MainHandler.MSG_FETCH_CONFIG);
                }
            });
            // 初始化缓存路径
            initCacheDirs(context);
            // 初始化OAID获取
            TGPAManager.init("YOUR_TGPA_APP_ID", context, new Callback() {
                @Override
                public void getInfo(String s, String s1) {
                    // Only the "OAID" key is handled. A value shorter than 6 characters, such as
                    // "abc", is kept in memory but not persisted, and is reported to onIdentifier
                    // with supportOaid set to false.
                    if ("OAID".equals(s)) {
                        oaid = s1;
                        boolean supportOaid = false;
                        if (oaid.length() >= 6) {
                            supportOaid = true;
                            SPUtils.SPSaveStringInMain(context, "OAID", oaid);
                        }
                        if (listener != null) {
                            listener.onIdentifier(supportOaid, oaid);
                        }
                        ARMLog.i("KLEVINSDK_ads", "oaid: " + oaid);
                    }
                }
            });
            // Both calls hand their work to the thread pool, or in the second case only when its
            // class check passes, so neither delays the init result.
            clearOldApks();
            initBuglyInfo(context);
            // 注册安装广播
            registerInstallReceiver(context);

            ReportManager.getInstance().init(context);
            // Passes the same context and config to the KlevinManager2 in the core package, with a
            // null listener so that only this class reports to the caller.
            com.tencent.klevin.core.KlevinManager2.getInstance().init(context, config, null);

            ARMLog.s("KLEVINSDK_ads", "初始化成功");
            // Reached only if every step above returned normally. Work already handed to the
            // thread pool or the handler can still fail after onSuccess has been reported.
            initialized = true;
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_EXCEPTION.code, AdErrorCode.SDK_INIT_EXCEPTION.message);
            }
            ARMLog.s("KLEVINSDK_ads", "初始化错误");
        }
    }

    private void initCacheDirs(Context context) {
        // Builds paths such as <external files dir>/klevin/splash. Only the paths are stored; no
        // directory is created here.
        String dir = context.getExternalFilesDir("").getPath() + File.separator + "klevin" + File.separator;
        interstitialCacheDir = dir + "interstitial";
        splashCacheDir = dir + "splash";
        rewardCacheDir = dir + "reward";
    }

    private void initBuglyInfo(final Context context) {
        // 如果移入Bugly信息，则写入SharePreferences
        boolean bugly = ClassUtils.isPresent("com.tencent.bugly.crashreport.CrashReport");
        // The check is done by class name, so the crash-report class is optional at runtime. When
        // it is present, a key is written to the "BuglySdkInfos" preferences on a worker thread
        // and a "has_bugly" event is reported.
        if (bugly) {
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = context.getSharedPreferences("BuglySdkInfos", 0).edit();
                    editor.putString("YOUR_BUGLY_APP_ID", "2.0.0.21");
                    editor.apply();
                }
            });
            LogReporter.reportRealTime("init", "", "has_bugly", 0,
                    "", "", 2, "", "", null, 0);
        }
    }

    private void registerInstallReceiver(Context context) {
        // A new receiver is registered on every initSdk run that gets this far.
        InstallBroadcastReceiver installBroadcastReceiver = new InstallBroadcastReceiver();
        IntentFilter installIntentFilter = new IntentFilter();
        installIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installIntentFilter.addDataScheme("package");
        context.registerReceiver(installBroadcastReceiver, installIntentFilter);
    }

    /**
     * Types other than the three ad types return null.
     */
    public String getCachePath(AdType adType) {
        switch (adType) {
            case SPLASH_AD:
                return splashCacheDir;
            case REWARD_AD:
                return rewardCacheDir;
            case INTERSTITIAL_AD:
                return interstitialCacheDir;
            default:
                return null;
        }
    }

    /**
     * 拉取广告
     * @param adRequest 广告请求
     * @param adLoadListener 如果adRequest中的参数不正确，会直接回调onAdLoadError
     */
    public void load(AdRequest adRequest, AdLoadListener<?> adLoadListener) {
        // A waitTime of -1 means loadWithTimeout schedules no timeout.
        loadWithTimeout(adRequest, -1, adLoadListener);
    }

    /**
     * 拉取广告/设置拉取广告的超时时间
     * @param adRequest 广告请求
     * @param waitTime 超时时间,单位毫秒，如果<=0则不设置超时
     * @param adLoadListener 如果adRequest中的参数不正确，会直接回调onAdLoadError
     */
    public void loadWithTimeout(final AdRequest adRequest, long waitTime, final AdLoadListener<?> adLoadListener) {
        ARMLog.e("KLEVINSDK_ads", "call_load");
        // The checks run in order: initialized, network, request present, posId, then adCount. A
        // null adRequest returns without any callback, unlike the other rejections.
        if (!initialized) {
            ARMLog.s("KLEVINSDK_ads", "SDK未初始化");
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError(AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            }
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ARMLog.s("KLEVINSDK_ads", "当前网络不可用");
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError(AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            }
            return;
        }

        if (adRequest == null) {
            ARMLog.s("KLEVINSDK_ads", "请求参数为空");
            return;
        }

        //校验posId有效性
        if (adRequest.getPosId() <= 0) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError(AdErrorCode.AD_NULL_POSID_ERROR.code, AdErrorCode.AD_NULL_POSID_ERROR.message);
            }
            ARMLog.s("KLEVINSDK_ads", "posId不正确");
            return;
        }
        if (adRequest.getAdCount() > 1) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError(AdErrorCode.AD_INVALID_ADCOUNT.code, AdErrorCode.AD_INVALID_ADCOUNT.message);
            }
            ARMLog.s("KLEVINSDK_ads", "请求广告数量不正确");
            return;
        }

        final Sspservice.SspRequest sspRequest = new Sspservice.SspRequest();
        // fillRequestParams catches its own exceptions and leaves fields unset. When that happens,
        // the position[0] read at the first report below throws into the outer catch, which
        // reports SDK_INTERNAL_ERROR.
        fillRequestParams(getContext(), adRequest, sspRequest);
        final AdType addType = adRequest.getAdType();
        final String cachePath = getCachePath(addType);
        ARMLog.d("KLEVINSDK_ads", "loadAD " + addType + " sspRequest->" + '\n' + sspRequest.toString());
        ARMLog.s("KLEVINSDK_ads", "开始请求：appid=" +  getConfig().getAppId() + ", requestId=" + sspRequest.requestId);
        try {
            LogReporter.reportRealTime(
                    getAdTypeName(addType),
                    sspRequest.requestId,
                    "ssp_request", 0, "", "", 0, "", "start",
                    sspRequest.position[0], 0);
            // The host is chosen by the config's test flag, and the path "v2/ssp/get/ads" is
            // appended to it.
            String baseUrl = getInstance().getConfig().isTestEnv() ?
                    "https://test.api.adservice.example/" :
                    "https://api.adservice.example/";
            String url = ServerUrl.of(baseUrl + "v2/ssp/get/ads");

            // The request body is the protobuf-serialized SspRequest.
            DefaultRequest request = new DefaultRequest(url, 2, MessageNano.toByteArray(sspRequest));
            // Captured before submitting, so each report's cost is the request's elapsed
            // milliseconds, cast to int.
            final long startTime = System.currentTimeMillis();
            final Future future = DefaultNetworkClient.getInstance().submit(request, 1, new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    ARMLog.s("KLEVINSDK_ads", "loadAD failed : " + e.getMessage());
                    ARMLog.e("KLEVINSDK_ads", "onFailure:" + e.toString() + "");
                    // Removes the pending timeout message, whose obj is this adRequest, so the
                    // timeout runnable can no longer run after an error has been reported.
                    mainHandler.removeCallbacksAndMessages(adRequest);
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
                    }
                    int cost = (int) (System.currentTimeMillis() - startTime);
                    LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_fail",
                            -1, e.toString(), "", 0, "", "error",
                            sspRequest.position[0], cost);
                }

                @Override
                public void onResponse(Request request, Response response) {
                    int cost = (int) (System.currentTimeMillis() - startTime);
                    try {
                        ARMLog.d("KLEVINSDK_ads", "loadAD onResponse: " + response.getStatusCode());
                        ARMLog.s("KLEVINSDK_ads", "接收到广告请求");
                        // The whole body is parsed as an SspResponse. A parse or read failure
                        // falls into the catch blocks below, with cost -2.
                        Sspservice.SspResponse adResponse = Sspservice.SspResponse.parseFrom(response.readBytes());
                        if (adResponse == null) {
                            ARMLog.s("KLEVINSDK_ads", "loadAD failed, response.body() == null");
                            mainHandler.removeCallbacksAndMessages(adRequest);
                            if (adLoadListener != null) {
                                adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
                            }
                            LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_fail",
                                    -3, "response.body() == null", "", 0, "", "error",
                                    sspRequest.position[0], cost);
                            return;
                        }
                        // A non-zero server code is mapped through AdErrorCode.fromCode. An
                        // unknown code is passed on raw, together with a generic message.
                        if (adResponse.code != 0) {
                            ARMLog.s("KLEVINSDK_ads", "loadAD failed adResponse.code: " + adResponse.code);
                            mainHandler.removeCallbacksAndMessages(adRequest);
                            AdErrorCode adErrorCode = AdErrorCode.fromCode(adResponse.code);
                            if (adLoadListener != null) {
                                adLoadListener.onAdLoadError(adErrorCode != null ? adErrorCode.code : adResponse.code, adErrorCode != null ? adErrorCode.message : "其他错误");
                            }
                            LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_fail",
                                    adResponse.code, adResponse.errMsg, "", 0, "", "error",
                                    sspRequest.position[0], cost);
                            return;
                        }
                        LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_success",
                                0, "", "", 0, "", "success",
                                sspRequest.position[0], cost);
                        // On this path the timeout message stays queued; only the failure branches
                        // here and in handleSspResponse remove it.
                        handleSspResponse(adResponse, adRequest, sspRequest, cachePath, adLoadListener);
                    } catch (InterruptedIOException e) {
                        ARMLog.s("KLEVINSDK_ads", "timeout exception");
                        mainHandler.removeCallbacksAndMessages(adRequest);
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
                        }
                        LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_fail",
                                -2, e.toString(), "", 0, "", "error",
                                sspRequest.position[0],cost);
                    } catch (Exception e) {
                        mainHandler.removeCallbacksAndMessages(adRequest);
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
                        }
                        LogReporter.reportRealTime(getAdTypeName(addType), sspRequest.requestId, "ssp_fail",
                                -2, e.toString(), "", 0, "", "error",
                                sspRequest.position[0], cost);
                        e.printStackTrace();
                    }
                }
            });

            // 设置超时提醒
            if (waitTime > 0 && mainHandler != null) {
                ARMLog.d("KLEVINSDK_ads", "loadAD sendMsg waitTime: " + waitTime);
                Message msg = Message.obtain(mainHandler, new Runnable() {
                    public void run() {
                        if (future != null) {
                            // cancel(true) interrupts the request thread. That interruption tends
                            // to surface as the InterruptedIOException branch in onResponse, which
                            // reports a load error to the listener. Only a SplashAdLoadListener hears
                            // about the timeout itself, through onTimeOut.
                            future.cancel(true);
                            if (adLoadListener instanceof SplashAd.SplashAdLoadListener) {
                                ((SplashAd.SplashAdLoadListener) adLoadListener).onTimeOut();
                            }
                            ARMLog.s("KLEVINSDK_ads", "拉取超时");
                        }
                    }
                });
                // Setting obj to the AdRequest makes this message a match for
                // removeCallbacksAndMessages(adRequest) in every failure path.
                msg.obj = adRequest;
                mainHandler.sendMessageDelayed(msg, waitTime);
            }
        } catch (Exception e) {
            // 防止闪退
            e.printStackTrace();
            if (adLoadListener != null) {
                adLoadListener.onAdLoadError(AdErrorCode.SDK_INTERNAL_ERROR.code, AdErrorCode.SDK_INTERNAL_ERROR.message);
            }
            ARMLog.e("KLEVINSDK_ads", "loadAD encode error: " + e.toString());
        }

    }


    /**
     * Walks posAd in order. Entries with code 0 are handled; the first null entry or non-zero code
     * reports AD_REQUEST_NOADRESPONSE and stops the loop, after earlier entries have already been
     * handled. A response with no posAd gives no callback at all.
     */
    private void handleSspResponse(Sspservice.SspResponse adResponse, AdRequest adRequest, Sspservice.SspRequest request, String path, AdLoadListener<?> adLoadListener) {
        ARMLog.e("KLEVINSDK_ads", "downloadRequestFile");
        if (adResponse != null && adResponse.posAd != null && adResponse.posAd.length > 0) {
            for (Sspservice.PosAd posad : adResponse.posAd) {
                if (posad != null && posad.code == 0) {
                    handlePosAd(adResponse, adRequest, request, path, posad, adLoadListener);
                } else {
                    ARMLog.s("KLEVINSDK_ads", "downloadRequestFile onFail:");
                    mainHandler.removeCallbacksAndMessages(adRequest);
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_NOADRESPONSE.code, AdErrorCode.AD_REQUEST_NOADRESPONSE.message);
                    }
                    break;
                }
            }
        }
    }

    private void handlePosAd(Sspservice.SspResponse adResponse, AdRequest adRequest, Sspservice.SspRequest request, String path, Sspservice.PosAd posAd, AdLoadListener<?> adLoadListener) {
        // Each ad's creativeContent is parsed as JSON. "image" is checked before "video", and the
        // chosen object's "url" becomes the material URL.
        if (posAd.ad != null && posAd.ad.length > 0) {
            String imageUrl = "";
            //获取图片素材
            for (Sspservice.Ad ad : posAd.ad) {
                try {
                    JSONObject imgJSON = null;
                    JSONObject jsonObject = new JSONObject(ad.adm.creativeContent);
                    String category = "";
                    long template = ad.adm.template;
                    if (jsonObject.has("image")) {
                        imgJSON = jsonObject.getJSONObject("image");
                        category = "image";
                    } else if (jsonObject.has("video")) {
                        imgJSON = jsonObject.getJSONObject("video");
                        category = "video";
                    }
                    if (imgJSON != null) {
                        imageUrl = imgJSON.optString("url");
                    }
                    // A template whose mapped type differs from the requested type ends the whole
                    // posAd, so its remaining ads are skipped. An empty URL reports an error and
                    // skips only the current ad.
                    if (AdTypeMapper.fromTemplate(template) != adRequest.getAdType()) {
                        ARMLog.s("KLEVINSDK_ads", "素材与资源位不匹配");
                        if (null != adLoadListener) {
                            adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_INVALID_RESPONSE.code, AdErrorCode.AD_REQUEST_INVALID_RESPONSE.message);
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        if (null != adLoadListener) {
                            adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_MISSDATA_ERROR.code, AdErrorCode.AD_REQUEST_MISSDATA_ERROR.message);
                        }
                        continue;
                    }
                    LogReporter.reportRealTime(getAdTypeName(adRequest.getAdType()), adResponse.requestId, "meterial_request",
                            0, "", "", 0, "", "start", request.position[0],0);
                    downloadMaterial(adResponse, adRequest, request, path, category, template, imageUrl, adLoadListener);
                } catch (JSONException e) {
                    if (null != adLoadListener) {
                        adLoadListener.onAdLoadError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
                    }
                }
            }
        }
    }

    private void downloadMaterial(final Sspservice.SspResponse adResponse, final AdRequest adRequest, final Sspservice.SspRequest request, final String path, final String category, final long sdkTemplate, final String url, final AdLoadListener<?> adLoadListener) {
        final long startTime = System.currentTimeMillis();
        final AdType adType = adRequest.getAdType();
        // Takes the file name with its leading slash: for a URL ending "/b.jpg", dstFilePath is
        // path + "/b.jpg". With no "/" in the URL, substring(-1) throws, and the exception reaches
        // the catch in onResponse.
        final String substring = url.substring(url.lastIndexOf("/"));
        final String dstFilePath = path + substring;
        // The download runs on the thread pool, so this method returns before the material is
        // fetched.
        ThreadPoolUtil.getInstance().executeRunnable(new MaterialLoadTask(this, url, adRequest, adType, adResponse, dstFilePath, adLoadListener, sdkTemplate, category, startTime, request, path));
    }

    /**
     * 获取广告位显示类型
     * @param adType 广告位类型
     * @return 广告位显示类型
     */
    String getAdTypeName(AdType adType) {
        // Gives the event names used in reports. Types other than the three listed give "".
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
        }
        return type;
    }

    private void fillRequestParams(Context context, AdRequest adRequest, Sspservice.SspRequest sspRequest) {
        // 对需要上报的app/device/position信息进行封装
        long currentTime = System.currentTimeMillis();
        // The request id is the MD5 of the device id, the current milliseconds and a random number
        // from 0 to 99. For example, "d1" with time 1000 and random 42 hashes "d1100042".
        String rawRequestId = DeviceInfo.getDeviceId(context) + String.valueOf(currentTime) + String.valueOf(new Random().nextInt(100));
        String requestId = Md5Utils.md5(rawRequestId);
        ARMLog.i("KLEVINSDK_ads", "currentTime="+ currentTime + ", requestId="+ requestId);
        try {
            Sspservice.App app = new Sspservice.App();
            // A non-numeric app id throws NumberFormatException. The catch below then leaves app,
            // device, position and requestId unset on sspRequest.
            Log.i("KLEVINSDK_ads", "handleRequestPar appId=" + Long.parseLong(getConfig().getAppId()));
            app.appId = Long.parseLong(getConfig().getAppId());
            app.appVer = getConfig().getAppVersion();
            app.appPkg = getConfig().getAppBundle();
            app.sdkVer = DeviceInfo.getSdkVersion();

            Sspservice.Device device = new Sspservice.Device();
            device.androidId = DeviceInfo.getAndroidId(context);
            device.brand = DeviceInfo.getBrand();
            device.devicetype = DeviceInfo.getScreenSizeType(context);
            device.width = DeviceInfo.getScreenWidth(context);
            device.height = DeviceInfo.getScreenHeight(context);
            device.network = NetworkUtils.getNetworkType(context);
            device.imei = DeviceInfo.getImei(context);
            device.ip = NetworkUtils.getLocalIPAddress();
            device.oaid = getOaid();
            device.orientation = DeviceInfo.getOrientation(context);
            device.model = DeviceInfo.getModel();
            device.language = DeviceInfo.getLocaleTag();
            device.os = DeviceInfo.getOsName();
            device.osv = DeviceInfo.getOsVersion();
            device.carrier = NetworkUtils.getCarrier(context);
            Sspservice.Geo geo = new Sspservice.Geo();
            DeviceInfo.fillGeoInfo(context, geo);
            device.geo = geo;

            List<Sspservice.Position> positions = new ArrayList<>();
            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();
            // Only RewardAdRequest carries a reward trigger; other request types leave that field
            // at its default.
            if (adRequest instanceof RewardAdRequest) position.adRewardTrigger = ((RewardAdRequest) adRequest).getRewardTrigger();
            positions.add(position);

            sspRequest.app = app;
            sspRequest.device = device;
            // The request always carries exactly one position, built from the AdRequest.
            sspRequest.position = positions.toArray(new Sspservice.Position[positions.size()]);
            sspRequest.requestId = requestId;
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_ads", "handleRequestPar err:" + e.getMessage());
        }
    }

    public Sspservice.Device getDevice() {
        // The Device is built once and reused, so network, IP, orientation and OAID reflect the
        // moment of the first call.
        if (null != device) {
            return device;
        }

        KlevinManager2 manager2 = KlevinManager2.getInstance();
        Context context = manager2.getContext();
        device = new Sspservice.Device();
        device.androidId = DeviceInfo.getAndroidId(context);
        device.brand = DeviceInfo.getBrand();
        device.devicetype = DeviceInfo.getScreenSizeType(context);
        device.width = DeviceInfo.getScreenWidth(context);
        device.height = DeviceInfo.getScreenHeight(context);
        device.network = NetworkUtils.getNetworkType(context);
        device.imei = DeviceInfo.getImei(context);
        device.ip = NetworkUtils.getLocalIPAddress();
        device.oaid = getOaid();
        device.orientation = DeviceInfo.getOrientation(context);
        device.model = DeviceInfo.getModel();
        device.language = DeviceInfo.getLocaleTag();
        device.os = DeviceInfo.getOsName();
        device.osv = DeviceInfo.getOsVersion();
        device.carrier = NetworkUtils.getCarrier(context);

        Sspservice.Geo geo = new Sspservice.Geo();
        DeviceInfo.fillGeoInfo(context, geo);
        device.geo = geo;
        return device;
    }

    /**
     * 获取当前app信息
     * @return 当前app信息的数据
     */
    public Sspservice.App getApp() {
        // Built once from the config and then reused, like getDevice.
        if (null != app) {
            return app;
        }

        app = new Sspservice.App();
        app.appId = Long.parseLong(getConfig().getAppId());
        app.appVer = getConfig().getAppVersion();
        app.appPkg = getConfig().getAppBundle();
        app.sdkVer = DeviceInfo.getSdkVersion();

        return app;
    }

    /**
     * Returns null when the file is missing, when there is no context yet, or when building the
     * intent throws.
     */
    public Intent getInstallIntent(String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return null;
        }
        if (getContext() == null) {
            return null;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // On API 24 and above a content URI is used. getUriForFile throws if no provider
            // matches the authority "<package>.klevin.fileProvider", and the catch then returns
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any earlier flags, so it has to come before the addFlags
                // below; reversing the order would clear NEW_TASK.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = ApkFileUtils.getPackageName(getContext());
                String authority = packageName + ".klevin.fileProvider";
                ARMLog.d("KLEVINSDK_ads", "fileProvider authority:" + authority);
                Uri contentUri = FileProvider.getUriForFile(getContext(), authority, file);
                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The install-permission check is only logged and does not stop the intent
                    // from being returned.
                    boolean b = getContext().getPackageManager().canRequestPackageInstalls();
                    if (!b) {
                        ARMLog.d("KLEVINSDK_ads", "has not InstallPermission");
                    }
                }
            } else {
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return installIntent;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void installApk(String path) {
        ARMLog.d("KLEVINSDK_ads", "installAPK ");
        try {
            Intent installIntent = getInstallIntent(path);
            if (installIntent != null) {
                // The install events are reported, and the installer started, only when some
                // activity can handle the intent. The event name differs when the app is in the
                // background.
                List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(installIntent, 0);
                if (resolveInfoList.size() > 0) {
                    String pkgName = ApkFileUtils.getApkPackageName(getContext(), path);
                    List apkInfos = ApkInfoReader.readInstallTracks(getContext(), pkgName);
                    boolean isForeground = ApkFileUtils.isAppForeground(getContext());
                    String installEventType = isForeground ? "ad_apk_install" : "ad_apk_install_background";
                    String replaceContent = "{INSTALL_EVENT_TYPE}";

                    ReportManager.getInstance().report(apkInfos, installEventType, replaceContent);

                    getContext().startActivity(installIntent);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void initDownloadService(final Context context) {
        // Initialization always uses the application context. The notification scan and the
        // completion listener are set up only when the downloader flag is 1.
        DownloadManager2.getInstance().init(context.getApplicationContext(), null);

        if (AdConfigStore.getInstance().getApkDownloader() == 1) {
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread and shows the installed notification for each APK
                    // task flagged to show one.
                    List<DownloadTask> tasks = DownloadManager2.getInstance().getAllTasks();
                    for (DownloadTask task : tasks) {
                        DownloadTask task2 = task;
                        if (task2.getType() == DownloadPriority.APK && task2.shouldShowNotification()) {
                            DownloadNotification notification = new DownloadNotification(context, task2);
                            notification.showInstalledNotification();
                        }
                    }
                }
            });

            DownloadManager2.getInstance().addListener(new DownloadListener2() {
                @Override
                public void onStateChanged(DownloadStatus state, DownloadTaskInfo task) {
                    // Only completed APK tasks are handled; every other state or priority is
                    // ignored.
                    if (task.priority == DownloadPriority.APK && state == DownloadStatus.COMPLETE) {
                        // When the task has no track URLs of its own, the listener reads the track
                        // data saved for its package instead.
                        if (null == task.trackUrls) {
                            TrackBean trackBean = ApkInfoReader.readTrackBean(context, task.packageName);
                            if (null != trackBean) {
                                ReportManager.getInstance().report(trackBean.getDownloadTrackUrls(), "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
                            }
                        } else {
                            ReportManager.getInstance().report(task.trackUrls, "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
                        }

                        // The installer opens as soon as the download finishes, and the completion
                        // is then reported under the task's requestId extra.
                        final String apkPath = task.dirPath + "/" + task.fileName;
                        ARMLog.d("KLEVINSDK_downloadApk", getContext().getString(R.string.klevin_download_complete, apkPath));

                        installApk(apkPath);
                        ApkDownloader.reportDownloadError(task.extras.get("requestId"), "download_complete");
                    }
                }
            });
        }
    }

    private void clearOldApks() {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Scans <external cache dir>/klevin_apkDownload. The scan stops early when the
                    // folder does not exist, and any exception, such as a null cache dir, is
                    // caught and only printed.
                    File apkDir = new File(getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "klevin_apkDownload");
                    if (!apkDir.exists()) {
                        return;
                    }

                    File[] apkFiles = apkDir.listFiles();
                    // Keeps at most KeepApkCount (2) apks in the download directory; only .apk
                    // files are counted and deleted. For example, with 5 apks present, deleteCount
                    // is 3.
                    if (null == apkFiles || apkFiles.length <= KeepApkCount) {
                        return;
                    }

                    // The TreeMap orders files by lastModified, oldest first, so the loop below
                    // deletes the oldest APKs first.
                    Map<Long, File> filesMap = new TreeMap<Long, File>();
                    for (File file : apkFiles) {
                        if(!file.getName().endsWith(".apk")) {
                            continue;
                        }
                        filesMap.put(file.lastModified(), file);
                    }
                    // The count is based only on .apk files, so it can be zero or below even when
                    // the folder holds more than two files; the loop then deletes nothing.
                    int deleteCount = filesMap.size() - KeepApkCount;
                    for (Map.Entry<Long, File> entry : filesMap.entrySet()) {
                        if (deleteCount <= 0) {
                            break;
                        }
                        File file = entry.getValue();
                        FileUtils.deleteFile(file);
                        --deleteCount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final static int KeepApkCount = 2;
}
