/*
 * Collects device attributes and identifiers for the SDK and memoizes each one in a shared map
 * guarded by a read-write lock. Most getters go through getOrCompute, which returns a cached value
 * or runs a small provider and stores its result under a fixed key. initialize must run before any
 * getter because it creates the map. It also starts OAID retrieval, either from the custom
 * controller or through TGPAManager, and schedules a user-agent lookup; both later write into the
 * same map. A custom controller, when present, can supply the IMEI, the location and the OAID in
 * place of the system lookups.
 */
package com.tencent.klevin.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.klevin.KlevinCustomController;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.PermissionUtils;
import com.tencent.klevin.util.SPUtils;
import com.tencent.klevin.util.ThreadPoolUtil;
import com.tencent.tgpa.simple.Callback;
import com.tencent.tgpa.simple.InitConfig;
import com.tencent.tgpa.simple.PrivacyDataCallback;
import com.tencent.tgpa.simple.TGPAManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeviceInfo implements DeviceInfoService {

    /**
     * Created in initialize. Lookups use containsKey, so a stored null or empty value counts as
     * cached and is returned as is.
     */
    private HashMap<String, Object> cache;
    /**
     * Readers take readLock and every put takes writeLock. Writes come from callers, the
     * main-thread idle handler, the thread-pool task and TGPAManager callbacks.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock writeLock = rwLock.writeLock();
    private final Lock readLock = rwLock.readLock();
    private Context context;
    private KlevinCustomController customController;

    /**
     * Deferred computation passed to getOrCompute; it runs only on a cache miss.
     */
    private interface ValueProvider<T> {
        T get();
    }

    /**
     * A non-empty OAID from the custom controller is stored directly, and TGPAManager is then
     * never initialized. Otherwise TGPAManager is set up and reports the OAID later through
     * getInfo, which ignores every other key.
     */
    private void initTgpa(Context context) {
        if (customController != null && !TextUtils.isEmpty(customController.getDevOaid())) {
            storeOaid(customController.getDevOaid());
        } else {
            InitConfig config = new InitConfig("YOUR_TGPA_APP_ID", context);
            config.setCallback(new Callback() {
                @Override
                public void getInfo(String key, String value) {
                    if ("OAID".equals(key)) {
                        storeOaid(value);
                    }
                }
            });

            // Answers TGPAManager's requests for build fields. Model, brand and manufacturer come
            // from this class's cached getters, device and CPU ABI straight from Build, and any
            // other key gets an empty string.
            config.setPrivacyDataCallback(new PrivacyDataCallback() {
                @Override
                public String getPrivacyData(String s) {
                    switch (s) {
                        case "BuildModel":
                            return getDeviceModel();
                        case "BuildBrand":
                            return getDeviceBrand();
                        case "BuildManufacturer":
                            return getManufacturer();
                        case "BuildDevice":
                            return Build.DEVICE;
                        case "BuildCPUABI":
                            return Build.CPU_ABI;
                    }
                    return "";
                }

                @Override
                public boolean canReadPrivacyDataBySelf() {
                    return false;
                }
            });

            TGPAManager.init(config);
        }
    }

    /**
     * Normalizes the OAID before saving it. Null or empty becomes "-1", fewer than 6 characters is
     * kept as is, and 6 or more is replaced by its MD5. Only the hashed form goes into the cache,
     * but every case is written to shared preferences under OAID_MD5, which getOaid reads back.
     * For example, "abc" is saved raw to preferences and stays out of the cache, while a
     * 36-character OAID is cached and saved as its hash.
     */
    private void storeOaid(String oaid) {
        ARMLog.i("KLEVINSDK_DeviceInfo", "OAID: " + oaid);
        String oaid_md5 = "-1";
        if (!TextUtils.isEmpty(oaid)) {
            oaid_md5 = oaid;
            if (oaid.length() >= 6) {
                oaid_md5 = Md5Utils.md5(oaid);
                try {
                    writeLock.lock();
                    cache.put("OAID_MD5", oaid_md5);
                } finally {
                    writeLock.unlock();
                }
            }
        }

        SPUtils.SPSaveStringInMain(context, "OAID_MD5", oaid_md5);
    }

    /**
     * Defers the user-agent lookup so initialize does not block. On API 23 and up, where
     * Looper.getQueue exists, it runs once on the main thread when its queue next goes idle;
     * returning false removes the handler. Below that it runs on a pool thread, and any Throwable
     * is reported.
     */
    private void scheduleUaCache(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    cacheUserAgent(context);
                    return false;
                }
            });
        } else {
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        cacheUserAgent(context);
                    } catch (Throwable t) {
                        KlevinManager.reportException(t);
                    }
                }
            });
        }
    }

    /**
     * Stores the user agent only if one was obtained. That overwrites any earlier entry, such as
     * the empty string getUserAgent caches when called off the main thread. Before KitKat, a
     * WebView is created just to read its settings.
     */
    private void cacheUserAgent(Context context) {
        String ua = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ua = WebSettings.getDefaultUserAgent(context);
            } else {
                WebView webview = new WebView(context);
                ua = webview.getSettings().getUserAgentString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(ua)) {
            try {
                writeLock.lock();
                cache.put("UA", ua);
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Checks the map under the read lock, calls the provider with no lock held, then stores the
     * result under the write lock. Two threads that miss at the same time may both run the
     * provider, and the later put wins. Whatever the provider returns is cached and returned on
     * every later call, so a failed lookup is not retried. With a null provider, a miss returns
     * null and caches nothing.
     */
    private <T> T getOrCompute(String key, ValueProvider<T> provider) {
        try {
            readLock.lock();
            if (cache.containsKey(key)) {
                return (T) cache.get(key);
            }
        } finally {
            readLock.unlock();
        }

        if (provider != null) {
            T value = provider.get();
            try {
                writeLock.lock();
                cache.put(key, value);
            } finally {
                writeLock.unlock();
            }
            return value;
        }
        return null;
    }

    /**
     * Replaces the cache, so calling this again discards every memoized value. The map is created
     * before initTgpa because storeOaid may write to it at once when the controller supplies an
     * OAID.
     */
    @Override
    public void initialize(Context context, KlevinCustomController customController) {
        this.context = context;
        this.customController = customController;
        cache = new HashMap<>(16);

        // init tgpa
        initTgpa(context);
        // cache ua
        scheduleUaCache(context);
    }

    /**
     * Affects only values not yet cached; results computed earlier are kept.
     */
    @Override
    public void setCustomController(KlevinCustomController customController) {
        this.customController = customController;
    }

    /**
     * Prefers the hashed IMEI and falls back to getOaid when it is empty. The chosen value is
     * cached under DeviceId, so later changes in either source are not seen here.
     */
    @Override
    public String getDeviceId2() {
        return getOrCompute("DeviceId", new ValueProvider<String>() {
            @Override
            public String get() {
                String id = getImei();
                if (TextUtils.isEmpty(id)) {
                    id = getOaid();
                }
                return id;
            }
        });
    }

    /**
     * If preferences hold nothing, asks TGPAManager for the OAID, runs it through storeOaid and
     * then rereads preferences. The result is therefore the normalized form, for example "-1" when
     * TGPAManager has none. It is cached under the same key storeOaid uses, so a later TGPAManager
     * callback can overwrite it with the hash.
     */
    @Override
    public String getOaid() {
        return getOrCompute("OAID_MD5", new ValueProvider<String>() {
            @Override
            public String get() {
                String oaid = SPUtils.SPGetString(context, "OAID_MD5", "");
                if (TextUtils.isEmpty(oaid)) {
                    oaid = TGPAManager.getOAID();
                    storeOaid(oaid);
                }
                return SPUtils.SPGetString(context, "OAID_MD5", "");
            }
        });
    }

    /**
     * Returns the MD5 of the IMEI, or an empty string. The disable_report_privacy flag from
     * AdConfig returns empty at once. A controller that forbids phone-state access supplies its
     * own IMEI. Otherwise TelephonyManager is read only below Android 10 and only with
     * READ_PHONE_STATE granted. On Android 10 and up without such a controller, the result is
     * always empty.
     */
    @Override
    public String getImei() {
        return getOrCompute("IMEI", new ValueProvider<String>() {
            @SuppressLint("MissingPermission")
            @Override
            public String get() {
                String imei = null;
                AdConfig configService = ServiceRouter.getInstance().getService(AdConfig.class);
                if (configService != null && configService.getBoolean("disable_report_privacy")) {
                    return "";
                } else {
                    if (customController != null && !customController.isCanUsePhoneState()) {
                        imei = customController.getDevImei();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                            TelephonyManager tm = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            imei = tm.getDeviceId();
                        }
                    }

                    if (!TextUtils.isEmpty(imei)) {
                        return Md5Utils.md5(imei);
                    }
                }
                return "";
            }
        });
    }

    @Override
    public String getOsVersion() {
        return getOrCompute("OsVersion", new ValueProvider<String>() {
            @Override
            public String get() {
                return Build.VERSION.RELEASE;
            }
        });
    }

    @Override
    public String getOsName() {
        return "android";
    }

    /**
     * Computes the user agent only on the main thread. From any other thread it caches and returns
     * an empty string until cacheUserAgent replaces it.
     */
    @Override
    public String getUserAgent() {
        return getOrCompute("UA", new ValueProvider<String>() {
            @Override
            public String get() {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    String ua = "";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ua = WebSettings.getDefaultUserAgent(context);
                        } else {
                            WebView webview = new WebView(context);
                            ua = webview.getSettings().getUserAgentString();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(ua)) {
                        return ua;
                    }
                }
                return "";
            }
        });
    }

    @Override
    public String getDeviceBrand() {
        return getOrCompute("DeviceBrand", new ValueProvider<String>() {
            @Override
            public String get() {
                return Build.BRAND;
            }
        });
    }

    @Override
    public String getDeviceModel() {
        return getOrCompute("DeviceModel", new ValueProvider<String>() {
            @Override
            public String get() {
                return Build.MODEL;
            }
        });
    }

    @Override
    public String getAndroidId() {
        return getOrCompute("AndroidId", new ValueProvider<String>() {
            @Override
            public String get() {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
    }

    /**
     * Not cached, so a locale change shows on the next call.
     */
    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Also supplies the BuildManufacturer answer in the TGPAManager privacy callback.
     */
    public String getManufacturer() {
        return getOrCompute("Manufacturer", new ValueProvider<String>() {
            @Override
            public String get() {
                return Build.MANUFACTURER;
            }
        });
    }

    /**
     * A controller that forbids location use supplies the location. Otherwise the last known
     * network-provider fix is read if either location permission is granted, and null is returned
     * if neither is. The first result, null included, is cached, so the location is not refreshed
     * after the first call.
     */
    @Override
    public Location getLocation() {
        return getOrCompute("Location", new ValueProvider<Location>() {
            @SuppressLint("MissingPermission")
            @Override
            public Location get() {
                Location loc = null;
                if (customController != null && !customController.isCanUseLocation()) {
                    loc = customController.getLocation();
                } else {
                    if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") ||
                            PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                        LocationManager locManager = (LocationManager)context.getSystemService(
                                Context.LOCATION_SERVICE);
                        loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                return loc;
            }
        });
    }
}
