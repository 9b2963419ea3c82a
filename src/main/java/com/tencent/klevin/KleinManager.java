/*
 * Singleton ad SDK manager that sets up configuration and networking, requests ads from an SSP
 * server for three kinds (1 splash, 2 reward, 3 interstitial), saves each creative under external
 * storage and then launches the matching ad activity. initKleinAdSDK must run first: it fills
 * Configs, installs the Retrofit instance in RetrofitFactory.DEFAULT, registers the download
 * receiver and sets initReady. Each load method builds an SspRequest through handleRequestPar and
 * enqueues it; a good response flows through downloadRequestFile, handlePosAds and executeDownload
 * into DownloadCallback. showAD later picks the stored response and file path for a type, falling
 * back to SharedPreferences, and starts the activity. All loads share one mCall, mCallback,
 * mIsPreparing and mIsForceStop, so only one request is tracked at a time and the latest caller
 * receives failures.
 */
package com.tencent.klevin;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.klevin.ad.receiver.DownloadBroadcastReceiver;
import com.tencent.klevin.ad.util.NotifyUtil;
import com.tencent.klevin.ad.view.InterstitialAdActivity;
import com.tencent.klevin.ad.view.RewardAdActivity;
import com.tencent.klevin.ad.view.SplashAdActivity;
import com.tencent.klevin.base.callback.KleinResponseCallback;
import com.tencent.klevin.base.config.Configs;
import com.tencent.klevin.base.converter.GsonConverterFactory;
import com.tencent.klevin.base.converter.WireConverterFactory;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.proxy.DownloadFileInterface;
import com.tencent.klevin.base.proxy.GetAdsRequestInterface;
import com.tencent.klevin.base.retrofit.RetrofitFactory;
import com.tencent.klevin.lifecycle.AppLifecycleObserver;
import com.tencent.klevin.ad.show.AdTypeMapper;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.SPUtils;
import com.tencent.protocol.sspservice.Ad;
import com.tencent.protocol.sspservice.App;
import com.tencent.protocol.sspservice.Device;
import com.tencent.protocol.sspservice.DeviceType;
import com.tencent.protocol.sspservice.Geo;
import com.tencent.protocol.sspservice.PosAd;
import com.tencent.protocol.sspservice.Position;
import com.tencent.protocol.sspservice.SspRequest;
import com.tencent.protocol.sspservice.SspResponse;
import com.tencent.tgpa.simple.Callback;
import com.tencent.tgpa.simple.TGPAManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import com.tencent.klevin.utils.ServerUrl;

public class KleinManager {
    /**
     * Timeout handler used only by prepareAD; bound to the main looper, so handleMessage always
     * runs on the main thread. prepareAD posts message 0 with the caller's callback as obj, and
     * onFail and showAD remove it.
     */
    private class delayHandler extends Handler{
        delayHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(@NonNull Message msg){
            // isExecuted is true once the call has been enqueued. If so, the call is cancelled and
            // mIsForceStop tells writeFileToSDCard to abandon any copy in progress before 905 goes
            // to the callback. With no call, or one never enqueued, the message does nothing.
            if(mCall!=null&&mCall.isExecuted()){
                mCall.cancel();
                mIsForceStop = true;
                if(msg.obj instanceof KleinResponseCallback){
                    ((KleinResponseCallback)msg.obj).onFail(905);
                    ARMLog.w(TAG,"拉取超时");
                }
            }
        }
    }
    public static final String TAG = "KLEINSDK_KleinManager";
    public static final int IMAGE_TYPE = 100;
    public static final int VIDEO_TYPE = 101;
    // 激励视频广告
    public static final int REWARD_TYPE = 4;
    /**
     * Integer.MAX_VALUE is the same sentinel that showAD uses for "no type read" and that
     * prepareAD treats as "no timeout".
     */
    public static final int NONE_TYPE = Integer.MAX_VALUE;
    /**
     * LOCAL is set by initLocalPath and stays null until init succeeds. The three per-type paths
     * are rebuilt on every load as LOCAL plus "splash/", "reward/" or "interstitial/" plus the
     * request id.
     */
    public static String LOCAL;
    public static String LOCAL_SPLASH_PATH;
    public static String LOCAL_REWARD_PATH;
    public static String LOCAL_INTERSTITIAL_PATH;
    // 安装请求码
    public static final int REQUEST_CODE_INSTALL = 30001;
    // SP存储对象的key
    public static final String KEY_SPLASH_BEAN = "adsSplash";
    public static final String KEY_SPLASH_PATH = "adsSplashFilePath";
    public static final String KEY_REWARD_BEAN = "adsReward";
    public static final String KEY_REWARD_PATH = "adsRewardFilePath";
    public static final String KEY_INTERSTITIAL_BEAN = "adsInterstitial";
    public static final String KEY_INTERSTITIAL_PATH = "interstitialFilePath";

    /**
     * Full path of the latest creative file for each type, written by executeDownload and read by
     * showAD; empty until a download has been started.
     */
    public static String downloadSplashLocalPath = "";
    public static String downloadRewardLocalPath = "";
    public static String downloadInterstitialLocalPath = "";

    /**
     * Created lazily by getInstance; public, so it can also be read directly.
     */
    public static KleinManager mInstance;
    /**
     * Maps a URL to the DownloadManager id stored through putDownloadMap; getDownloadId reads it
     * back.
     */
    public final HashMap<String, Long> downloadMap = new HashMap<>();
    /**
     * Each ready flag is cleared when its load starts, and set per the comment in executeDownload
     * once the creative is saved. showAD refuses a type with 903 while its flag is false.
     */
    public Boolean splashResReady = false;
    public Boolean rewardResReady = false;
    public Boolean interstitialResReady = false;
    public Boolean initReady = false;
    /**
     * mIsForceStop is set by the timeout handler and cleared at the start of each load.
     * mIsPreparing is true from sending a request until a failure path resets it; together with
     * mCall.isExecuted() it makes a new load fail with 900.
     */
    public Boolean mIsForceStop = false;
    public Boolean mIsPreparing = false;

    /**
     * Filled from the request JSON by handleRequestPar and passed by showAD to the ad activity as
     * extras; the trigger also goes into every Position of the request.
     */
    public int mAdRewardTrigger = 5;
    public boolean mAutoMute = false;
    public int mRewardDuration = 0;

    /**
     * Install tracking URLs of the first ad of the response last checked by showAD; installAPK
     * reports to them. Null when that ad has no tracking.
     */
    public static List<String> installList;

    /**
     * Overwritten by every load and by showAD, so onFail always reports to the most recent caller,
     * even if the failure comes from an earlier request.
     */
    public KleinResponseCallback mCallback;
    public SspResponse adsSplashResponse = null;
    public SspResponse adsRewardResponse = null;
    public SspResponse adsInterstitialResponse = null;
    public String mApkInstallPath = "";
    /**
     * Held weakly, so this static singleton does not keep an Activity alive.
     */
    public WeakReference<Activity> mCurentActivity = null;
    public Context mHostContext = null;
    public DownloadBroadcastReceiver receiver;
    public KleinManager.delayHandler myHandler;

    /**
     * The single in-flight SSP request shared by all three load methods and the timeout handler;
     * each new load replaces it.
     */
    public Call<SspResponse> mCall = null;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static KleinManager getInstance() {
        if (mInstance == null) {
            synchronized (KleinManager.class) {
                if (mInstance == null) {
                    mInstance = new KleinManager();
                }
            }
        }
        return mInstance;
    }

    private void initLocalPath(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable; getPath then
        // throws, and initKleinAdSDK reports 801.
        LOCAL = context.getExternalFilesDir("").getPath() + File.separator;
    }

    /**
     * Missing app_bundle or app_version fall back to the package's own name and version. is_debug
     * "1" later selects the test server, and malformed JSON throws JSONException, which init turns
     * into 801.
     */
    private void initAppConfigs(String appConfig, Context context) throws JSONException {
        JSONObject appConfigJO = new JSONObject(appConfig);
        Configs.APP_ID = appConfigJO.optString("app_id", "");
        Configs.APP_BUNDLE = appConfigJO.optString("app_bundle", "");
        if (TextUtils.isEmpty(Configs.APP_BUNDLE)) {
            Configs.APP_BUNDLE = ApkFileUtils.getPackageName(context);
        }
        Configs.APP_VERSION = appConfigJO.optString("app_version", "");
        if (TextUtils.isEmpty(Configs.APP_VERSION)) {
            Configs.APP_VERSION = ApkFileUtils.getAppVersion(context);
        }
        Configs.IS_DEBUG = appConfigJO.optString("is_debug", "0");
        Configs.NETWORK_TYPE = appConfigJO.optInt("network_type", 0);
    }

    /**
     * Expects JSON such as {"placements":[{"pos_id":"123","ad_count":2}],"ad_reward_trigger":3};
     * pos_id is read as a string and parsed to a long. requestId is the md5 of device id plus
     * current millis and also names the local download folder. Any exception (bad JSON, missing
     * placements, non-numeric APP_ID or pos_id) is only logged: fields assigned after the failing
     * step stay unset, and the caller sends the builder anyway.
     */
    private void handleRequestPar(Context context, String para, SspRequest.SspRequestBuilder sspRequestBuilder) {
        String requestId = Md5Utils.md5(DeviceInfo.getDeviceId(context) + System.currentTimeMillis());
        try {
            JsonObject jsonObject = new Gson().fromJson(para, JsonObject.class);
            App app = new App(Long.parseLong(Configs.APP_ID), Configs.APP_VERSION, Configs.APP_BUNDLE,
                    DeviceInfo.getSdkVersion());
            // oaid 由 TGPA 回调异步获取，未获取到时读取SP中保存的值
            Device.DeviceBuilder deviceBuilder = new Device.DeviceBuilder();
            deviceBuilder.android_id = (DeviceInfo.getAndroidId(context));
            deviceBuilder.brand = (DeviceInfo.getBrand());
            deviceBuilder.devicetype = (DeviceType.fromValue(DeviceInfo.getScreenSizeType(context)));
            deviceBuilder.width = (DeviceInfo.getScreenWidth(context));
            deviceBuilder.height = (DeviceInfo.getScreenHeight(context));
            deviceBuilder.network = (NetworkUtils.getNetworkType(context));
            deviceBuilder.imei = (DeviceInfo.getImei(context));
            deviceBuilder.ip = (NetworkUtils.getLocalIPAddress());
            // An OAID shorter than 6 characters counts as not yet received, so the value the OAID
            // callback in initKleinAdSDK persisted is used instead; 6 is the same threshold that
            // callback uses before saving.
            if (Configs.OAID.length() < 6) {
                Configs.OAID = SPUtils.SPGetString(context, "OAID", Configs.OAID);
            }
            deviceBuilder.oaid = (Configs.OAID);
            deviceBuilder.orientation = (DeviceInfo.getOrientation(context));
            deviceBuilder.model = (DeviceInfo.getModel());
            deviceBuilder.language = (DeviceInfo.getLocaleTag());
            deviceBuilder.os = (DeviceInfo.getOsName());
            deviceBuilder.osv = (DeviceInfo.getOsVersion());
            deviceBuilder.carrier = (NetworkUtils.getCarrier(context));
            Geo.Builder geoBuilder = new Geo.Builder();
            DeviceInfo.fillGeoInfo(context, geoBuilder);
            deviceBuilder.geo = (geoBuilder.build());
            // ad_reward_trigger resets to 5 on every request that omits it; each position carries it.
            mAdRewardTrigger = jsonObject.has("ad_reward_trigger") ?
                    jsonObject.get("ad_reward_trigger").getAsInt() : 5;
            List<Position> posList = new ArrayList<>();
            JsonArray placements = jsonObject.getAsJsonArray("placements");
            // Example: placements [{"pos_id":"123"},{"pos_id":"456","ad_count":3}] yields two
            // positions with adCount 1 and 3, both carrying the current mAdRewardTrigger.
            for (int i = 0; i < placements.size(); i++) {
                Position.PositionBuilder posAdBuilder = new Position.PositionBuilder();
                JsonObject placement = placements.get(i).getAsJsonObject();
                posAdBuilder.posId = Long.parseLong(placement.get("pos_id").getAsString());
                if (placement.has("ad_count")) {
                    posAdBuilder.adCount = (placement.get("ad_count").getAsInt());
                } else {
                    posAdBuilder.adCount = (1);
                }
                posAdBuilder.adRewardTrigger = (mAdRewardTrigger);
                posList.add(posAdBuilder.build());
            }
            sspRequestBuilder.app = (app);
            sspRequestBuilder.device = (deviceBuilder.build());
            sspRequestBuilder.position = (posList);
            sspRequestBuilder.requestId = (requestId);
            // ad_reward_duration and ad_reward_automute keep their previous values when omitted.
            if (jsonObject.has("ad_reward_duration")) {
                mRewardDuration = (jsonObject.get("ad_reward_duration").getAsInt());
            }
            if (jsonObject.has("ad_reward_automute")) {
                // Only the string "1" enables auto mute; "0" or any other value disables it.
                mAutoMute = ("1".equals(jsonObject.get("ad_reward_automute").getAsString())) ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "handleRequestPar err:" + e.getMessage());
        }
    }

    /**
     * Starts a download for each PosAd in order. The first PosAd that is null or has a non-zero
     * code reports 901 and stops the loop, but downloads already started for earlier PosAds keep
     * running.
     */
    private void downloadRequestFile(Context context, Boolean prepareAndShow, SspResponse response, int adType, KleinResponseCallback
            callback) {
        List<PosAd> dataList = null == response ? null : response.pos_ad;
        // A null response, a null pos_ad list or an empty one is a bad response (904).
        if (null != dataList && null != dataList && 0 < dataList.size()) {
            for (PosAd posAd : response.pos_ad) {
                if (null == posAd || posAd.code != 0) {
                    mIsPreparing = false;
                    ARMLog.e(TAG, "downloadRequestFile onFail:");
                    onFail(901);
                    break;
                }
                handlePosAds(context, prepareAndShow, adType, callback, posAd);
            }
        } else {
            mIsPreparing = false;
            onFail(904);
        }
    }

    /**
     * Each Ad's creative_content is itself JSON; the creative URL comes from its "image" or
     * "video" object, and every non-empty URL starts its own download.
     */
    private void handlePosAds(Context context, Boolean prepareAndShow, int adType, KleinResponseCallback callback, PosAd posAd) {
        JsonObject jsonObject;
        JsonObject jsonObject1;
        String url = "";
        List<Ad> ads = posAd.ad;
        if (null != ads && null != ads && 0 < ads.size()) {
            for (Ad ad : ads) {
                String adm = ad.adm.creative_content;
                jsonObject = new Gson().fromJson(adm, JsonObject.class);
                jsonObject1 = null;
                // "image" is checked first, so when both keys exist only the image URL is
                // downloaded.
                if (jsonObject.has("image")) {
                    jsonObject1 = jsonObject.get("image").getAsJsonObject();
                } else if (jsonObject.has("video")) {
                    jsonObject1 = jsonObject.get("video").getAsJsonObject();
                }
                if (jsonObject1 != null) {
                    url = jsonObject1.get("url").getAsString();
                }
                if (!TextUtils.isEmpty(url)) {
                    executeDownload(context, prepareAndShow, adType, callback, url);
                }
            }
        }
    }

    /**
     * The local file name is the URL's last segment including its leading slash. For example, with
     * request id R and a URL ending in "/creative.mp4", the splash path becomes LOCAL + "splash/"
     * + R + "/creative.mp4". Several ads of one type each overwrite that path, so only the last
     * one started is kept, and adType values other than 1 to 3 change no path.
     */
    private void executeDownload(Context context, Boolean prepareAndShow, int adType, KleinResponseCallback callback, String url) {
        DownloadFileInterface service = RetrofitFactory.DEFAULT.create(DownloadFileInterface.class);
        Call<ResponseBody> call = service.downloadFileWithDynamicUrlSync(url);
        switch (adType) {
            case 1:
                downloadSplashLocalPath = LOCAL_SPLASH_PATH + url.substring(url.lastIndexOf("/"));
                break;
            case 2:
                downloadRewardLocalPath = LOCAL_REWARD_PATH + url.substring(url.lastIndexOf("/"));
                break;
            case 3:
                downloadInterstitialLocalPath = LOCAL_INTERSTITIAL_PATH + url.substring(url.lastIndexOf("/"));
                break;
        }
        // DownloadCallback writes the creative off the callback thread, saves the response and
        // path for showAD, sets the ready flag and, for prepareAndShow, shows the ad.
        call.enqueue(new DownloadCallback(this, adType, context, callback, prepareAndShow));
    }

    /**
     * Copies the body in 8 KB chunks. Returns true only when the stream reached its end without a
     * force stop and both streams closed without error.
     */
    final Boolean writeFileToSDCard(ResponseBody resp, String filePath) {
        InputStream is = null;
        byte[] buf = new byte[8192];
        FileOutputStream fos = null;
        boolean success = false;
        try {
            File file = new File(filePath);
            // When FileUtils.createFile refuses the file, false is returned and nothing is read from
            // the body.
            if (!FileUtils.createFile(file)) {
                return success;
            }
            long total = 0;
            long contentLength = resp.contentLength();
            is = resp.byteStream();
            fos = new FileOutputStream(file);
            int read;
            // mIsForceStop is checked before every read, so a timeout cancel ends the copy after
            // at most one more chunk.
            while (!mIsForceStop) {
                read = is.read(buf);
                if (read == -1) {
                    break;
                }
                fos.write(buf, 0, read);
                total += read;
            }
            fos.flush();
            // A force stop leaves a partial file on disk and the method returns false.
            if (!mIsForceStop) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A return inside finally overrides the result computed above, so a failed
                    // close reports false even after a complete copy.
                    return false;
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return success;
    }

    /**
     * Removing message 0 stops the pending timeout from also reporting 905 after this failure.
     */
    final void onFail(int code) {
        if (null != mCallback) {
            mCallback.onFail(code);
        }
        if (null != myHandler) {
            myHandler.removeMessages(0);
        }
    }

    /**
     * The map returns null for an unknown URL, and unboxing it to long then throws
     * NullPointerException.
     */
    public long getDownloadId(String url) {
        return downloadMap.get(url);
    }

    public void putDownloadMap(String url, long downloadId) {
        downloadMap.put(url, downloadId);
    }

    public void setCurrentActivity(Activity activity) {
        mCurentActivity = new WeakReference<>(activity);
    }

    public KleinResponseCallback getCallBack(){
        return mCallback;
    }

    /**
     * 在app初始化时应该调用此方法
     */
    public void initKleinAdSDK(Context ctx, String appConfigPara, KleinResponseCallback callback) {

        try {
            // A repeated call skips all setup and still reports 800. The application context is
            // stored so the singleton does not hold the caller's Activity.
            if (!initReady) {
                ARMLog.i(TAG, "开始初始化");
                mHostContext = ctx.getApplicationContext();
                initAppConfigs(appConfigPara, ctx);
                // path
                initLocalPath(ctx);
                // init retrofit
                OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                // The base server follows Configs.IS_DEBUG: "1" selects the test host, anything
                // else the production host, and the choice is then passed through ServerUrl.of.
                String baseServer;
                if(Configs.IS_DEBUG.equals("1")){
                    baseServer = "https://test.api.adservice.example/";
                }else{
                    baseServer = "https://api.adservice.example/";
                }
                baseServer = ServerUrl.of(baseServer);
                Log.i(TAG,"baseUrl: "+baseServer);
                // Retrofit asks converter factories in the order added, so Wire is tried before
                // Gson for request and response bodies.
                Retrofit retrofit = new Retrofit.
                                            Builder().
                                            baseUrl(baseServer).
                                            callFactory(mOkHttpClient).
                                            addConverterFactory(WireConverterFactory.create()).
                                            addConverterFactory(GsonConverterFactory.create()).
                                            build();
                // Every load and executeDownload create their services from
                // RetrofitFactory.DEFAULT, so none of them can run before this assignment.
                RetrofitFactory.DEFAULT = retrofit;
                // OAID arrives asynchronously through this callback; values of at least 6
                // characters are saved to SharedPreferences, where handleRequestPar reads them on
                // later runs before the callback fires.
                TGPAManager.init("YOUR_TGPA_APP_ID", ctx, new Callback() {
                    @Override
                    public void getInfo(String key, String value) {
                        if ("OAID".equals(key)) {
                            Configs.OAID = value;
                            if (value.length() >= 6) {
                                SPUtils.SPSaveStringInMain(ctx, "OAID", value);
                            }
                            Log.i(TAG, "callbakck oaid : " + value);
                        }
                    }
                });
                ReportManager.getInstance().init(mHostContext);
                // Tells installAPK whether the app is in the foreground.
                AppLifecycleObserver.getInstance().init(mHostContext);
                // initReady gates every load and showAD, which report 802 while it is false.
                initReady = true;
                // 创建用于监听下载的receiver
                receiver = new DownloadBroadcastReceiver();
                // The system DownloadManager announces the APKs DownloadUtil enqueued.
                ContextCompat.registerReceiver(mHostContext, receiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
                callback.onSuccess(800);
                ARMLog.i(TAG, "初始化成功");
            }else {
                callback.onSuccess(800);
                ARMLog.i(TAG, "已经初始化了");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(801);
            ARMLog.e(TAG, "初始化错误");

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(801);
            ARMLog.e(TAG, "初始化错误");
        }
    }

    /**
     * 反初始化KleinAdSDK，目前为空实现。
     */
    public void deinKleinAdSDK() {
    }

    /**
     * Loads a splash ad (type 1). timeout is in milliseconds, and Integer.MAX_VALUE means no
     * timeout. Checks run in order: not initialized 802, request already running 900, no network
     * 902. prepareAndShow is handed on to DownloadCallback.
     */
    public void prepareAD(final Context context, String requestPar, int timeout, final Boolean prepareAndShow, KleinResponseCallback callback) {
        if(!initReady) {
            ARMLog.w("KLEINSDK_KleinManager", "SDK未初始化");
            callback.onFail(802);
            return;
        }
        // Busy only when the flag is set and the current call has actually been enqueued; a failed
        // earlier load has already reset the flag.
        if(mIsPreparing&&mCall!=null&&mCall.isExecuted()){
            ARMLog.w("KLEINSDK_KleinManager", "当前有任务正在进行");
            callback.onFail(900);
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.w("KLEINSDK_KleinManager", "当前网络不可用");
            mIsPreparing = false;
            callback.onFail(902);
            return;
        }
        splashResReady = false;
        mIsForceStop = false;
        // Example: timeout 3000 posts message 0 to fire after 3 s, and if neither onFail nor
        // showAD removes it first, the handler cancels mCall and reports 905. With no timeout,
        // myHandler becomes null, so onFail and showAD skip their removal.
        if(timeout==Integer.MAX_VALUE){
            myHandler = null;
        }else{
            myHandler = new delayHandler();
        }
        mCallback = callback;
        LOCAL_SPLASH_PATH = LOCAL + "splash/";
        SspRequest.SspRequestBuilder sspRequestBuilder = new SspRequest.SspRequestBuilder();
        handleRequestPar(context, requestPar, sspRequestBuilder);

        // The request id is appended straight after "splash/", so each request gets a fresh folder
        // splash/<requestId>.
        LOCAL_SPLASH_PATH = LOCAL_SPLASH_PATH + sspRequestBuilder.requestId;
        GetAdsRequestInterface request = RetrofitFactory.DEFAULT.create(GetAdsRequestInterface.class);
        mIsPreparing = true;
        Log.d(TAG,"sspRequest->"+sspRequestBuilder.build().toString());
        mCall = request.getPbCall(sspRequestBuilder.build());
        if (null != mCall) {
            if(myHandler!=null) {
                Log.d(TAG, "sendMsg");
                // The caller's callback travels as msg.obj, so a timeout is reported to this
                // caller even if mCallback has changed since.
                myHandler.sendMessageDelayed(myHandler.obtainMessage(0, callback),timeout);
            }
            mCall.enqueue(new com.tencent.klevin.base.retrofit.Callback<SspResponse>() {
                @Override
                public void onResponse(Call<SspResponse> call, Response<SspResponse> response) {
                    try {
                        Log.d(TAG, "SspResponse : " + response.body());
                        // 908 reports that a response arrived; 907 is sent just after the request
                        // is enqueued.
                        callback.onEvent(908);
                        ARMLog.i(TAG, "接收到广告请求");

                        // A null body or a non-zero response code both report 904 through onFail,
                        // which also removes the pending timeout.
                        if (null == response.body()) {
                            ARMLog.e(TAG, "preload failed, response.body() == null");
                            onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        // Stored before the code check, so showAD(type 1) can use it without
                        // falling back to SharedPreferences.
                        adsSplashResponse = response.body();
                        if (adsSplashResponse.code != 0) {
                            ARMLog.e(TAG, "preload failed adsSplashResponse.code: " + adsSplashResponse.code);
                            onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        downloadRequestFile(context, prepareAndShow, adsSplashResponse, 1, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsPreparing = false;
                        onFail(904);
                    }

                }

                @Override
                public void onStart(Call<SspResponse> call) {

                }

                @Override
                public void onCompleted(Call<SspResponse> call) {

                }

                @Override
                public void onFailure(Call<SspResponse> call, Throwable t) {
                    ARMLog.e(TAG, "preload failed : " + t.getMessage());
                    // Transport failure or cancellation reports 901.
                    splashResReady = false;
                    mIsPreparing = false;
                    onFail(901);
                }
            });
            callback.onEvent(907);
            ARMLog.i(TAG, "发送广告请求：appid=" + Configs.APP_ID);
        }
    }

    /**
     * 加载激励广告
     */
    public void loadEncourageAD(final Context context, String requestPar, KleinResponseCallback callback) {
        // Reward variant of prepareAD: same checks and codes, but no timeout is posted, and
        // prepareAndShow is always false, so the caller must call showAD with type 2 once the
        // creative is ready.
        if(!initReady) {
            ARMLog.d("KLEINSDK_KleinManager", "SDK未初始化");
            callback.onFail(802);
            return;
        }
        if(mIsPreparing&&mCall!=null&&mCall.isExecuted()){
            ARMLog.d("KLEINSDK_KleinManager", "当前有任务正在进行");
            callback.onFail(900);
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.d("KLEINSDK_KleinManager", "当前网络不可用");
            mIsPreparing = false;
            callback.onFail(902);
            return;
        }
        rewardResReady = false;
        mIsForceStop = false;
        mCallback = callback;
        LOCAL_REWARD_PATH = LOCAL + "reward/";
        SspRequest.SspRequestBuilder sspRequestBuilder = new SspRequest.SspRequestBuilder();
        handleRequestPar(context, requestPar, sspRequestBuilder);

        LOCAL_REWARD_PATH = LOCAL_REWARD_PATH + sspRequestBuilder.requestId;
        GetAdsRequestInterface request = RetrofitFactory.DEFAULT.create(GetAdsRequestInterface.class);
        mIsPreparing = true;
        Log.d(TAG,"sspRequest->"+sspRequestBuilder.build().toString());
        mCall = request.getPbCall(sspRequestBuilder.build());
        if (null != mCall) {
            mCall.enqueue(new com.tencent.klevin.base.retrofit.Callback<SspResponse>() {
                @Override
                public void onResponse(Call<SspResponse> call, Response<SspResponse> response) {
                    try {
                        Log.d(TAG, "onResponse : " + response.body());
                        callback.onEvent(908);
                        ARMLog.i(TAG, "接收到广告请求");

                        if (null == response.body()) {
                            ARMLog.e(TAG, "loadEncourageAD failed, response.body() == null");
                            // Here null-body and bad-code failures go straight to this call's
                            // callback instead of through onFail.
                            callback.onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        adsRewardResponse = response.body();
                        if (adsRewardResponse.code != 0) {
                            ARMLog.e(TAG, "preload failed adsRewardResponse.code: " + adsRewardResponse.code);
                            callback.onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        downloadRequestFile(context, false, adsRewardResponse, 2, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsPreparing = false;
                        onFail(904);
                    }
                }

                @Override
                public void onStart(Call<SspResponse> call) {

                }

                @Override
                public void onCompleted(Call<SspResponse> call) {

                }

                @Override
                public void onFailure(Call<SspResponse> call, Throwable t) {
                    ARMLog.e(TAG, "preload failed : " + t.getMessage());
                    Log.e(TAG, "onFailure:" + t + "");
                    rewardResReady = false;
                    mIsPreparing = false;
                    onFail(901);
                }
            });
            callback.onEvent(907);
            ARMLog.i(TAG, "发送广告请求：appid=" + Configs.APP_ID);
        }
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitialAD(final Context context, String requestPar, KleinResponseCallback callback) {
        // Interstitial variant (type 3): same checks and codes as loadEncourageAD, no timeout, and
        // never shown automatically.
        if(!initReady) {
            ARMLog.d("KLEINSDK_KleinManager", "SDK未初始化");
            callback.onFail(802);
            return;
        }
        if(mIsPreparing&&mCall!=null&&mCall.isExecuted()){
            ARMLog.d("KLEINSDK_KleinManager", "当前有任务正在进行");
            callback.onFail(900);
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.d("KLEINSDK_KleinManager", "当前网络不可用");
            mIsPreparing = false;
            callback.onFail(902);
            return;
        }
        interstitialResReady = false;
        mIsForceStop = false;
        mCallback = callback;
        LOCAL_INTERSTITIAL_PATH = LOCAL + "interstitial/";
        SspRequest.SspRequestBuilder sspRequestBuilder = new SspRequest.SspRequestBuilder();
        handleRequestPar(context, requestPar, sspRequestBuilder);

        LOCAL_INTERSTITIAL_PATH = LOCAL_INTERSTITIAL_PATH + sspRequestBuilder.requestId;
        GetAdsRequestInterface request = RetrofitFactory.DEFAULT.create(GetAdsRequestInterface.class);
        mIsPreparing = true;
        Log.d(TAG,"sspRequest->"+sspRequestBuilder.build().toString());
        ARMLog.i(TAG, "开始请求插屏广告：appid=" + Configs.APP_ID);
        mCall = request.getPbCall(sspRequestBuilder.build());
        if (null != mCall) {
            mCall.enqueue(new com.tencent.klevin.base.retrofit.Callback<SspResponse>() {
                @Override
                public void onResponse(Call<SspResponse> call, Response<SspResponse> response) {
                    try {
                        Log.d(TAG, "onResponse : " + response.body());
                        callback.onEvent(908);
                        ARMLog.i(TAG, "接收到广告请求");

                        if (null == response.body()) {
                            ARMLog.d(TAG, "loadInterstitialAD failed, response.body() == null");
                            callback.onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        adsInterstitialResponse = response.body();
                        if (adsInterstitialResponse.code != 0) {
                            ARMLog.d(TAG, "loadInterstitialAD failed adsInterstitialResponse.code: " + adsInterstitialResponse.code);
                            callback.onFail(904);
                            mIsPreparing = false;
                            return;
                        }
                        downloadRequestFile(context, false, adsInterstitialResponse, 3, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsPreparing = false;
                        onFail(904);
                    }
                }

                @Override
                public void onStart(Call<SspResponse> call) {

                }

                @Override
                public void onCompleted(Call<SspResponse> call) {

                }

                @Override
                public void onFailure(Call<SspResponse> call, Throwable t) {
                    ARMLog.e(TAG, "preload failed : " + t.getMessage());
                    Log.e(TAG, "onFailure:" + t + "");
                    interstitialResReady = false;
                    mIsPreparing = false;
                    onFail(901);
                }
            });
            callback.onEvent(907);
            ARMLog.i(TAG, "发送广告请求：appid=" + Configs.APP_ID);
        }
    }

    /**
     * 手动安装apk
     */
    public void installAPK(String path) {
        // Returns silently if the APK file is missing or the SDK has no host context yet.
        File apkFile = new File(path);
        Log.d(TAG, "installAPK ");
        if (!apkFile.exists()) {
            return;
        }
        if (null == mHostContext) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String fileProvider = ApkFileUtils.getPackageName(mHostContext) + ".klein.fileProvider";
                Log.d(TAG, "fileProvider:" + fileProvider);
                Uri contentUri = FileProvider.getUriForFile(mHostContext, fileProvider, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // On Android O and later, missing install permission is only logged; the installer
                // intent is still started.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !mHostContext.getPackageManager().canRequestPackageInstalls()) {
                    Log.d(TAG, "has not InstallPermission");
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The intent is started only if some activity can handle it. FLAG_ACTIVITY_NEW_TASK is
            // required because mHostContext is an application context, not an Activity.
            List<ResolveInfo> resInfoList = mHostContext.getPackageManager().queryIntentActivities(intent, 0);
            if (resInfoList.size() > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mHostContext.startActivity(intent);
                // From Android Q on, an app in the background cannot bring the installer up: the
                // full-screen notification offers it instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ApkFileUtils.isAppForeground(mHostContext)) {
                    new NotifyUtil(mHostContext).sendNotificationFullScreen(intent);
                }
                mApkInstallPath = "";
            }
            // The install event is reported even when no installer activity was found.
            ReportManager.getInstance().report(installList, "ad_apk_install", "{INSTALL_EVENT_TYPE}");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 应该在获取广告素材成功之后调用此方法
     */
    public void showAD(Context context, int type, KleinResponseCallback callback) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            ARMLog.d("KLEINSDK_KleinManager", "当前网络不可用");
            callback.onFail(902);
            return;
        }
        if(!initReady){
            ARMLog.d("KLEINSDK_KleinManager", "SDK未初始化");
            callback.onFail(802);
            return;
        }
        SspResponse sspResponse = null;
        String path = "";
        // Integer.MAX_VALUE marks that no ad template was read; the 903 checks below rely on it.
        long sspType = Integer.MAX_VALUE;
        int adType = Integer.MAX_VALUE;
        String spKey = "";
        String spPathKey = "";
        Gson gson = new Gson();
        // A type other than 1 to 3 leaves the keys and path empty, so sspType stays at the
        // sentinel and the call ends with 903.
        switch (type) {
            case 1:
                path = downloadSplashLocalPath;
                sspResponse = adsSplashResponse;
                spKey = KEY_SPLASH_BEAN;
                spPathKey = KEY_SPLASH_PATH;
                break;
            case 2:
                path = downloadRewardLocalPath;
                sspResponse = adsRewardResponse;
                spKey = KEY_REWARD_BEAN;
                spPathKey = KEY_REWARD_PATH;
                break;
            case 3:
                path = downloadInterstitialLocalPath;
                sspResponse = adsInterstitialResponse;
                spKey = KEY_INTERSTITIAL_BEAN;
                spPathKey = KEY_INTERSTITIAL_PATH;
                break;
        }
        mCallback = callback;
        try {
            // Without an in-memory response, the JSON and path saved in SharedPreferences are
            // used, and the ready flag is forced true, so readiness then depends only on that
            // saved file existing.
            if (null == sspResponse) {
                Log.i(TAG, "读取sp");
                if (!TextUtils.isEmpty(SPUtils.SPGetString(context, spKey, ""))) {
                    sspResponse = gson.fromJson(SPUtils.SPGetString(context, spKey, ""), SspResponse.class);
                }
                path = SPUtils.SPGetString(context, spPathKey, "");
                if (type == 2) {
                    rewardResReady = true;
                }
                if (type == 1) {
                    splashResReady = true;
                }
                if (type == 3) {
                    interstitialResReady = true;
                }
            }
            // 从响应中读取广告模板类型和安装上报地址
            if (null != sspResponse &&
                    null != sspResponse.pos_ad &&
                    0 != sspResponse.pos_ad.size() &&
                    null != sspResponse.pos_ad.get(0) &&
                    null != sspResponse.pos_ad.get(0).ad &&
                    0 != sspResponse.pos_ad.get(0).ad.size() &&
                    null != sspResponse.pos_ad.get(0).ad.get(0)) {
                // Only the first ad of the first position decides the template type, the mapped
                // type and the install tracking list.
                sspType = sspResponse.pos_ad.get(0).ad.get(0).adm.template;
                // AdTypeMapper turns the template into a type id that must equal the requested
                // type, so a reward response cannot open the splash screen.
                adType = AdTypeMapper.fromTemplate(sspResponse.pos_ad.get(0).ad.get(0).adm.template).getTypeId();
                installList = sspResponse.pos_ad.get(0).ad.get(0).tracking != null ? sspResponse.pos_ad.get(0).ad.get(0).tracking.install_track_urls : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "type err :" + e.getMessage());
        }
        File file = new File(path);
        // Removing message 0 stops a pending prepareAD timeout from cancelling and reporting 905
        // after the ad is shown.
        if(null!=myHandler){
            myHandler.removeMessages(0);
        }
        // Refusals are checked in order: unreadable template, missing creative file, creative not
        // ready, then template mismatch; all report 903.
        if (sspType == Integer.MAX_VALUE) {
            ARMLog.d(TAG, "广告类型读取错误");
            callback.onFail(903);
        } else if (!file.exists()) {
            ARMLog.d(TAG, "无广告素材展示");
            callback.onFail(903);
        } else if ((type == 1 && !splashResReady) || (type == 2 && !rewardResReady) || (type == 3 && !interstitialResReady)) {
            ARMLog.d(TAG, "素材未下载完成");
            callback.onFail(903);
        } else if (adType != type) {
            ARMLog.d(TAG, "加载的广告类型:" + adType + ",与将要开启的广告不符合:" + type);
            callback.onFail(903);
        } else {
            Intent intent = new Intent();
            switch (type) {
                case 1:
                    intent.setClass(context, SplashAdActivity.class);
                    break;
                case 2:
                    intent.setClass(context, RewardAdActivity.class);
                    // Only the reward activity receives the duration and auto mute values taken
                    // from the last request JSON.
                    intent.putExtra("adRewardDuration", mRewardDuration);
                    intent.putExtra("autoMute", mAutoMute);
                    break;
                case 3:
                    intent.setClass(context, InterstitialAdActivity.class);
                    break;
                default:
                    Log.d(TAG, "广告类型错误");
                    return;
            }
            // The activity receives the whole response as JSON, the template as a long, the
            // creative path and the reward trigger.
            intent.putExtra("ads", gson.toJson(sspResponse));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", sspType);
            intent.putExtra("path", path);
            intent.putExtra("adRewardTrigger", mAdRewardTrigger);
            context.startActivity(intent);
            Log.d(TAG, "type is " + sspType);
        }
    }
}
