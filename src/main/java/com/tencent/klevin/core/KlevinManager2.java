/*
 * Drives SDK startup. init rejects a call made off the main thread, a null context or config, an
 * invalid config and, from API 18, an apk FileProvider that cannot resolve, each with a listener
 * error. Otherwise doInit runs a fixed pipeline of module and library setup and reports the
 * outcome and duration. A second call after success only swaps the config into SdkEnvironment, the
 * device info service and AdConfig. Modules are started reflectively by class name and then
 * fetched as services from ServiceRouter; a failed start is only printed, and a null service skips
 * that step.
 */
package com.tencent.klevin.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.videoplayer.VideoPlayerRegistry;
import com.tencent.klevin.base.webview.IWebLogger;
import com.tencent.klevin.base.webview.WebLog;
import com.tencent.klevin.webtemplate.WebTemplateManager;
import com.tencent.klevin.ads.widget.video.VideoAdWidget;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.videocache.VideoCacheService;
import com.tencent.klevin.db.AdInfoRecord;
import com.tencent.klevin.download.apkdownloader.ConfigFlags;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.lifecycle.AppLifecycleObserver;
import com.tencent.klevin.network.NetworkStateManager;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import com.tencent.klevin.http.HttpClient;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import com.tencent.klevin.component.image.ImageLoader;
import com.tencent.klevin.provider.DefaultNetworkProvider;
import com.tencent.klevin.component.network.NetworkLibConfig;
import com.tencent.klevin.component.network.NetworkLibrary;
import com.tencent.klevin.component.network.NetworkLogger;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.AppInfoCache;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.ClassUtils;
import com.tencent.klevin.utils.ExceptionReporter;
import androidx.core.content.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KlevinManager2
 * 负责 SDK 的初始化和配置设置。
 */
public class KlevinManager2 {
    /**
     * Application context captured by init, stored before config validation so checkValidity and
     * the FileProvider test use it.
     */
    private Context appContext;
    /**
     * Filled by checkX5Version and left null when the lookup fails; reportInitResult sets bit 0x02
     * only when it is non-empty.
     */
    private String x5Version;
    /**
     * Set by initBuglyInfo when the CrashReport class is present; reportInitResult turns it into
     * bit 0x01 of the init result code.
     */
    private boolean buglyAvailable = false;

    private static class KlevinManagerHolder {
        /**
         * The lint warning is suppressed because the static instance keeps a Context field, which
         * init fills with the application context rather than an activity.
         */
        @SuppressLint("StaticFieldLeak")
        private static final KlevinManager2 instance = new KlevinManager2();
    }

    /**
     * 单例模式
     * @return 实例
     */
    public static KlevinManager2 getInstance() {
        return KlevinManagerHolder.instance;
    }

    private KlevinManager2() {
    }

    /**
     * 接收配置更新的广播接收器
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        // Runs on each config-update broadcast: it applies the file log level from AdConfig at
        // once, then posts the web template refresh. Every Throwable is caught and reported, so a
        // bad config never escapes the broadcast dispatch.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
                if (adConfig != null) {
                    // 读取文件日志级别
                    String fileLogLevel = adConfig.getValue("file_log_level");
                    // Re-read on every update, so a changed file_log_level takes effect without
                    // restarting the SDK.
                    ARMLog.setFileLogLevel(fileLogLevel);
                }
                // The refresh is guarded on its own, so a failure there is reported apart from the
                // log-level step.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 刷新模板信息
                            WebTemplateManager.getInstance().refresh();
                        } catch (Throwable e) {
                            KlevinManager.reportException(e);
                        }
                    }
                });
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * 校验FileProvider是否就绪
     */
    private boolean isFileProviderReady(Context context) {
        // The host app must declare a provider with its package name plus this suffix;
        // getUriForFile throws when no such provider exists or the apk folder is outside its
        // paths, and any exception becomes false.
        String authority = context.getPackageName() + ".klevin.fileProvider";
        try {
            return FileProvider.getUriForFile(context, authority, SdkEnvironment.getInstance().getApkDir()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化 SDK，检查初始化所需的条件。
     * @param context 必填
     * @param config KlevinConfig 配置类
     * @param listener InitializationListener 初始化结果回调
     */
    public void init(Context context, KlevinConfig config, InitializationListener listener) {
        // 必须在主线程里进行初始化
        if (!isMainThread()) {
            // Fails before any SDK state is touched; a null listener just means nobody hears the
            // error.
            Log.e("KLEVINSDK_ads", "is not main thread!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        // 入参校验
        if (context == null) {
            Log.e("KLEVINSDK_ads", "context is null!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }

        // Stored before the config checks so checkValidity and the FileProvider test get the
        // application context; it stays stored even if a later check rejects the call.
        appContext = context.getApplicationContext();

        if (config == null) {
            Log.e("KLEVINSDK_ads", "config is null!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }

        // 校验config
        if (!config.checkValidity(appContext)) {
            Log.e("KLEVINSDK_ads", "please check config!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_CONFIG_ERROR.code, AdErrorCode.SDK_INIT_CONFIG_ERROR.message);
            }
            return;
        }

        // FileProvider is required only from API 18, JELLY_BEAN_MR2; on older devices the check is
        // skipped.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                && !this.isFileProviderReady(appContext)) {
            Log.e("KLEVINSDK_ads", "please check FileProvider!!!");
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_CONFIG_ERROR.code, AdErrorCode.SDK_INIT_CONFIG_ERROR.message);
            }
            return;
        }

        // A null listener is allowed: init still proceeds, and only the callbacks are dropped.
        if (listener == null) {
            Log.w("KLEVINSDK_ads", "init callback is null, will not cb!");
        }
        this.doInit(appContext, config, listener);
    }

    /**
     * 流水线化的初始化, 每个步骤各司其职
     */
    private synchronized void doInit(Context context, KlevinConfig config, InitializationListener listener) {
        // Taken before the re-init branch too, but only the first-run path reports a duration.
        final long initStartTime = System.currentTimeMillis();
        try {
            // 支持初始化后切换环境，对已经初始化过后，第二次进来的直接重新设置一下环境变量
            if (SdkEnvironment.getInstance().isInitialized()) {
                // Re-init path: the Context, modules and receiver from the first run are kept, the
                // new config is pushed into SdkEnvironment, the device info controller and
                // AdConfig, and success is returned without an init_complete log.
                ARMLog.s("KLEVINSDK_ads", "已切换为" + (config.isTestEnv() ? "-测试环境" : "-正式环境"));
                SdkEnvironment.getInstance().setConfig(config);
                DeviceInfoService deviceInfo = ServiceRouter.getInstance().getService(DeviceInfoService.class);
                if (deviceInfo != null) {
                    deviceInfo.setCustomController(config.getCustomController());
                }
                AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
                if (adConfig != null) {
                    adConfig.updateConfig(config);
                }

                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
            // Context and config are published before any module starts, because later steps such
            // as getApkDir and getAdDir read the Context through SdkEnvironment.
            SdkEnvironment.getInstance().setContextAndConfig(context, config);
            ARMLog.s("KLEVINSDK_ads", "开始初始化" + (config.isTestEnv() ? "-当前为测试环境" : "-当前为正式环境"));
            ARMLog.setDebugMode(config.isDebugMode());

            // Registered before the config module starts its load and fetch: a local broadcast
            // reaches only the receivers registered when it is sent.
            this.registerConfigReceiver(context);
            // 初始化需要分发的module
            this.initModules(context, config);
            AppLifecycleObserver.getInstance().init(context);
            NetworkStateManager.getInstance().init(context);
            // LogReporter is set up here, ahead of reportInitResult and the download listener,
            // which both send through it.
            LogReporter.init(context);
            // Replaces the shared HttpClient.client with a fresh OkHttp instance on each
            // first-time pipeline run.
            this.setupHttpClient();
            // 在线程中清理过期 klevin 文件夹的 apk
            this.cleanOldApks();
            // 初始化数据上报tracker
            ReportManager.getInstance().init(context);
            this.initNetworkCore(context);
            // 初始化网络库模块
            this.initNetworkLibrary(context);
            this.setWebLogger();
            // 注册视频组件
            this.registerVideoWidget();
            // 初始化并上报init bugly相关的信息
            this.initBuglyInfo(context);
            // Runs last before success so x5Version is ready for reportInitResult; a lookup
            // failure is only logged and does not fail init.
            this.checkX5Version();

            ARMLog.s("KLEVINSDK_ads", "初始化成功");
            // Marked only after every step returned, so an exception in any step leaves the SDK
            // uninitialized and a later init call reruns the whole pipeline.
            SdkEnvironment.getInstance().markInitialized();
            this.reportInitResult(0, System.currentTimeMillis() - initStartTime, "");

            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            // Only Exception is caught. A failure reports code -1 with its message and elapsed
            // time, then SDK_INIT_EXCEPTION to the listener.
            e.printStackTrace();
            this.reportInitResult(-1, System.currentTimeMillis() - initStartTime, e.getMessage());
            if (listener != null) {
                listener.onError(AdErrorCode.SDK_INIT_EXCEPTION.code, AdErrorCode.SDK_INIT_EXCEPTION.message);
            }
            ARMLog.s("KLEVINSDK_ads", "初始化错误");
        }
    }

    /**
     * Builds the init_complete log. On success the code gains bit 0x01 when the CrashReport class
     * was found and bit 0x02 when an X5 version was read, and the version also goes into ext as
     * JSON. With both present, 0 | 1 | 2 gives 3. A negative code such as -1 is sent unchanged
     * with an empty ext.
     */
    private void reportInitResult(int resultCode, long duration, String errmsg) {
        String ext = "";
        if (resultCode >= 0) {
            if (this.buglyAvailable) {
                resultCode |= 0x01;
            }
            if (!TextUtils.isEmpty(this.x5Version)) {
                resultCode |= 0x02;
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("x5_version", this.x5Version);
                    // If put throws, ext stays empty although bit 0x02 is already set.
                    ext = json.toString();
                } catch (JSONException ignored) {
                }
            }
        }
        // 初始化结果上报
        LogReporter.report("init", "", "init_complete", resultCode, errmsg, ext, 0, "", "", null, (int)duration);
    }

    /**
     * 分发各个module的初始化，如果有新增的module，则记得在此处完成初始化
     * @param context Context 上下文
     * @param config KlevinConfig 配置类信息
     */
    private void initModules(Context context, KlevinConfig config) {
        // Runs the four module starts in this fixed order. A failure in one module's reflective
        // start is printed and the next still runs, but an exception from a service's own init
        // call escapes to doInit and fails the whole init.
        this.initConfigModule(context, config);
        this.initDeviceInfoModule(context, config);
        this.initApkDownloadModule(context);
        this.initVideoCacheModule(context);
    }

    /**
     * 初始化配置模块
     * @param context 上下文
     * @param config 配置类信息
     */
    private void initConfigModule(Context context, KlevinConfig config) {
        try {
            // onStart runs before the AdConfig lookup below. Any Throwable here, including a
            // missing class, is only printed, and a null service then skips the init call.
            IModuleLike klevinConfig = (IModuleLike) Class.forName("com.tencent.klevin.config.ConfigurationLike").newInstance();
            klevinConfig.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            adConfig.init(context, config);
        }
    }

    /**
     * 初始化设备信息module
     * @param context 上下文
     * @param config 配置类信息
     */
    private void initDeviceInfoModule(Context context, KlevinConfig config) {
        try {
            IModuleLike deviceInfoLike = (IModuleLike) Class.forName("com.tencent.klevin.deviceinfo.DeviceInfoLike").newInstance();
            deviceInfoLike.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DeviceInfoService device = ServiceRouter.getInstance().getService(DeviceInfoService.class);
        if (device != null) {
            // Passes the config's custom controller here; on re-init doInit updates it through
            // setCustomController instead.
            device.initialize(context, config.getCustomController());
        }
    }

    /**
     * 初始化 ApkDownload Module
     * @param context 上下文
     */
    private void initApkDownloadModule(Context context) {
        try {
            IModuleLike apkDownloadLike = (IModuleLike) Class.forName("com.tencent.klevin.download.ApkDownloadLike").newInstance();
            apkDownloadLike.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DownloadManager downloadManager = ServiceRouter.getInstance().getService(DownloadManager.class);
        if (downloadManager != null) {
            // Both notifications and installs are enabled for apk downloads.
            downloadManager.init(context, new ConfigFlags.Builder()
                                    .setNotifyEnabled(true)
                                    .setInstallEnabled(true)
                                    .build());
            // Maps each task state to a Download log event tagged with the requestId header, which
            // stays null when the task has no headers. COMPLETE, INSTALL and INSTALLED also fire
            // the ad's tracking URLs, looked up through the task description. Any other state
            // sends nothing.
            downloadManager.addListener(new DownloadListener() {
                @Override
                public void onDownloadEvent(DownloadTask task) {
                    String requestId = null;
                    Map headers;
                    if (task != null && (headers = task.headers) != null) {
                        requestId = (String) headers.get("requestId");
                    }
                    // NONE is logged as download_start and START as download_resume.
                    if (task.state == DownloadStatus.NONE) {
                        reportDownloadEvent(requestId, "download_start");
                    } else if (task.state == DownloadStatus.START) {
                        reportDownloadEvent(requestId, "download_resume");
                    } else if (task.state == DownloadStatus.PAUSE) {
                        reportDownloadEvent(requestId, "download_pause");
                    } else if (task.state == DownloadStatus.COMPLETE) {
                        AdInfoRecord record;
                        // Download-complete tracking fires only when an ad record is cached for
                        // this description; the Download log is sent either way.
                        if ((record = AppInfoCache.getRecord(task.description)) != null) {
                            ReportManager.getInstance().report(record.getDownloadTrackUrls(), "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
                        }
                        reportDownloadEvent(requestId, "download_complete");
                    } else if (task.state == DownloadStatus.INSTALL) {
                        List<String> urls = AppInfoCache.getTrackUrls(task.description);
                        // The install event name depends on whether the app is in the foreground
                        // at the moment the install begins.
                        ReportManager.getInstance().report(urls, AppLifecycleObserver.getInstance().isForeground() ? "ad_apk_install" : "ad_apk_install_background", "{INSTALL_EVENT_TYPE}");
                        reportDownloadEvent(requestId, "start_install");
                    } else if (task.state == DownloadStatus.INSTALLED) {
                        List<String> urls = AppInfoCache.getTrackUrls(task.description);
                        ReportManager.getInstance().report(urls, "ad_apk_install_succ", "{INSTALL_EVENT_TYPE}");
                        reportDownloadEvent(requestId, "install_complete");
                    }
                }
            });
        }
    }

    /**
     * 初始化缓存模块
     * @param context 上下文
     */
    private void initVideoCacheModule(Context context) {
        try {
            IModuleLike videoCacheLike = (IModuleLike) Class.forName("com.tencent.klevin.videocache.VideoCacheLike").newInstance();
            videoCacheLike.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        VideoCacheService videoCache = ServiceRouter.getInstance().getService(VideoCacheService.class);
        if (videoCache != null) {
            // The video cache is rooted in the ad folder under the cache root, which getAdDir
            // creates if it is missing.
            videoCache.init(context, SdkEnvironment.getInstance().getAdDir());
        }
    }

    private boolean isMainThread() {
        // Compares thread objects, so this is true only on the thread that owns the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void initNetworkCore(Context context) {
        ImageLoader.init(context);
    }

    /**
     * 初始化 HTTP Client
     */
    private void setupHttpClient() {
        // Timeouts are 10 s for connect and read and 30 s for write. Every listener hook calls its
        // super method and then trackNetworkEvent.
        HttpClient.client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .eventListener(new EventListener() {
                    @Override
                    public void callStart(Call call) {
                        super.callStart(call);
                        KlevinManager2.this.trackNetworkEvent(call, "callStart");
                    }

                    @Override
                    public void dnsStart(Call call, String domainName) {
                        super.dnsStart(call, domainName);
                        KlevinManager2.this.trackNetworkEvent(call, "dnsStart");
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName,
                                       List<InetAddress> inetAddressList) {
                        super.dnsEnd(call, domainName, inetAddressList);
                        KlevinManager2.this.trackNetworkEvent(call, "dnsEnd");
                    }

                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress,
                                             Proxy proxy) {
                        super.connectStart(call, inetSocketAddress, proxy);
                        KlevinManager2.this.trackNetworkEvent(call, "connectStart");
                    }

                    @Override
                    public void secureConnectStart(Call call) {
                        super.secureConnectStart(call);
                        KlevinManager2.this.trackNetworkEvent(call, "secureConnectStart");
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake) {
                        super.secureConnectEnd(call, handshake);
                        KlevinManager2.this.trackNetworkEvent(call, "secureConnectEnd");
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                                           Proxy proxy, Protocol protocol) {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        KlevinManager2.this.trackNetworkEvent(call, "connectEnd");
                    }

                    @Override
                    public void responseHeadersStart(Call call) {
                        super.responseHeadersStart(call);
                        KlevinManager2.this.trackNetworkEvent(call, "responseHeadersStart");
                    }

                    @Override
                    public void responseBodyStart(Call call) {
                        super.responseBodyStart(call);
                        KlevinManager2.this.trackNetworkEvent(call, "responseBodyStart");
                    }
                })
                .build();
    }

    /**
     * 上报初始化时，bugly的相关信息
     * @param context Context 上下文
     */
    private void initBuglyInfo(Context context) {
        // Checked synchronously so reportInitResult already sees the flag. The preference write
        // below runs later on a pool thread, and its failures are reported rather than thrown.
        this.buglyAvailable = ClassUtils.isPresent("com.tencent.bugly.crashreport.CrashReport");
        if (this.buglyAvailable) {
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // context is the application context passed from doInit, so the pooled
                        // task holds no activity.
                        SharedPreferences settings = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("c29dce9e9b", "2.11.0.3");

                        editor.apply();
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    private void checkX5Version() {
        try {
            // getTbsSdkVersion is static, so the receiver given to invoke is ignored. A missing
            // class or method, or a null return that fails at toString, is logged and leaves
            // x5Version unchanged.
            Class<?> clazz = Class.forName("com.tencent.smtt.sdk.QbSdk");
            Method method = clazz.getDeclaredMethod("getTbsSdkVersion");
            Object ret = method.invoke(clazz);
            this.x5Version = ret.toString();
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_ads", "checkX5Version failed : " + e.getMessage());
        }
    }

    private void registerConfigReceiver(Context context) {
        // LocalBroadcastManager keeps delivery inside the process, and the filter matches only the
        // config-update action.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.configReceiver, new IntentFilter("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }

    /**
     * 初始化网络库
     */
    private void initNetworkLibrary(Context context) {
        // Network-library logs are routed to ARMLog through NetworkLogAdapter.
        NetworkLibConfig config = new NetworkLibConfig.Builder()
                .setProvider(new DefaultNetworkProvider())
                .setLogger(new NetworkLogAdapter())
                .build();
        NetworkLibrary.init(context.getApplicationContext(), config);
    }

    private void reportDownloadEvent(String requestId, String eventName) {
        // Every download event carries the same ext JSON marking the material as apk; if building
        // it fails, ext stays empty. The result code and duration are fixed at 0.
        String exceInfo = "";
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("materital_type", "apk");
            exceInfo = extInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.report("Download", requestId, eventName, 0, "", exceInfo, 0, "", "error", null, 0);
    }

    /**
     * 清理过期 klevin 文件夹的 apk
     */
    private void cleanOldApks() {
        // Runs on a pool thread so scanning and deleting never block the main-thread init.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清理一些过期 apk
                    try {
                        File apkDir = SdkEnvironment.getInstance().getApkDir();
                        if (!apkDir.exists()) {
                            return;
                        }

                        // The newest two apks are kept. With 5 apks, needDeleteCount = 5 - 2 =
                        // 3, so the three oldest .apk files are deleted.
                        int leftApkNum = 2;
                        File[] apkFiles = apkDir.listFiles();
                        // This early exit counts every entry in the folder, not only .apk files.
                        if (apkFiles == null || apkFiles.length <= leftApkNum) {
                            return;
                        }

                        // TreeMap keeps keys ascending, so iteration starts at the oldest
                        // modification time. Two apks with the same time share one key, and the
                        // one listed later replaces the earlier.
                        Map<Long, File> filesSortMap = new TreeMap<>();
                        int count = 0;
                        // The count is based only on the .apk entries, which are the only
                        // candidates for deletion.
                        for (File f : apkFiles) {
                            if (f.getName().endsWith(".apk")) {
                                filesSortMap.put(f.lastModified(), f);
                            }
                        }
                        // Can be zero or negative when two or fewer apks exist. With one apk it is
                        // -1, and the first check, 0 >= -1, breaks at once.
                        int needDeleteCount = filesSortMap.size() - leftApkNum;
                        for (Map.Entry<Long, File> entry : filesSortMap.entrySet()) {
                            // count++ compares before incrementing, so exactly needDeleteCount
                            // entries are deleted.
                            if (count++ >= needDeleteCount) {
                                break;
                            }

                            FileUtils.deleteFile(entry.getValue());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * 跟踪网络事件
     */
    private void trackNetworkEvent(Call call, String eventName) {
        // Logs only when the URL ends with the ad-fetch path, .mp4 or .jpg, so other traffic costs
        // just a string check. Each line holds the URL, the wall-clock time in ms and the event
        // name, and any exception is only printed.
        if (call != null) {
            try {
                if (call.request() != null && call.request().url() != null &&
                        !TextUtils.isEmpty(eventName)) {
                    String url = call.request().url().toString();
                    if (!TextUtils.isEmpty(url) && (url.endsWith("v2/ssp/get_ads_comp")
                            || url.endsWith(".mp4") || url.endsWith(".jpg"))) {
                        ARMLog.v("network_track", "[" + url + "]" + "["
                                + System.currentTimeMillis() + "]" + eventName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设置web日志
     */
    private void setWebLogger() {
        WebLog.setLogger(new WebLogAdapter());
    }

    /**
     * 注册视频组件
     */
    private void registerVideoWidget() {
        VideoPlayerRegistry.register(new VideoAdWidget());
    }

    /**
     * Forwards web-layer log calls to ARMLog. The throwable-only warning logs just its message, or
     * an empty string for a null throwable.
     */
    private static final class WebLogAdapter implements IWebLogger {

        @Override
        public void v(String tag, String msg) {
            ARMLog.v(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            ARMLog.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            ARMLog.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            ARMLog.w(tag, msg);
        }

        @Override
        public void w(String tag, Throwable throwable) {
            ARMLog.w(tag, "" + (throwable != null ? throwable.getMessage() : ""));
        }

        @Override
        public void e(String tag, String msg) {
            ARMLog.e(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable throwable) {
            ARMLog.e(tag, msg, throwable);
        }
    }

    /**
     * Forwards each network-library log call to the matching ARMLog method.
     */
    private static final class NetworkLogAdapter implements NetworkLogger {
        @Override
        public void d(String tag, String message) {
            ARMLog.d(tag, message);
        }

        @Override
        public void w(String tag, String message) {
            ARMLog.w(tag, message);
        }

        @Override
        public void e(String tag, String message) {
            ARMLog.e(tag, message);
        }

        @Override
        public void e(String tag, String message, Throwable t) {
            ARMLog.e(tag, message, t);
        }
    }

    /**
     * 设置是否允许个性化广告
     * @param isEnable 是否允许个性化广告
     * @return true -- 设置成功, false -- 设置失败
     */
    public boolean setPersonalizeEnabled(boolean isEnable) {
        // Changes the shared KlevinConfig in place. It returns false before the first init has set
        // a config.
        KlevinConfig config = SdkEnvironment.getInstance().getConfig();
        if (config != null) {
            config.setPersonalizeEnabled(isEnable);
            Log.i("KLEVINSDK_ads", "setPersonalizeEnabled: " + isEnable);
            return true;
        }
        return false;
    }

    /**
     * 上报捕获到的异常
     */
    public void reportThrowable(Throwable throwable) {
        // Logs the message before handing the throwable to ExceptionReporter.
        ARMLog.e("KLEVINSDK_ads", "report throwable: " + throwable.getMessage());
        ExceptionReporter.report(throwable);
    }
}
