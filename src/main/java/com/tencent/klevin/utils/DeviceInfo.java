/*
 * Collects device, screen, locale and location facts as plain values for SDK code that builds ad
 * requests. Each method is a static query of Android system services, Build fields or the default
 * Locale, except isAllScreenDevice, which caches its answer in two static flags for the rest of
 * the process. fillGeoInfo writes into a caller-supplied Sspservice.Geo, and its Geo.Builder
 * overload reuses it by filling a temporary Geo and copying the fields across.
 */
package com.tencent.klevin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.protocol.sspservice.Geo;
import com.tencent.protocol.sspservice.LocationType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Most methods assume a usable Context and do not guard against a missing system service.
 */
public class DeviceInfo {
    /**
     * Set before the check is computed, so every later call returns the cached allScreenDevice,
     * including the pre-Lollipop false.
     */
    private static volatile boolean allScreenChecked;
    private static volatile boolean allScreenDevice;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        String deviceId = "";
        // From API 29 on, and whenever READ_PHONE_STATE is missing or the telephony id is null,
        // the result falls back to the Settings.Secure android_id.
        if (Build.VERSION.SDK_INT < 29) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
            if (tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            } else {
                return Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
        } else {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return deviceId;
    }


    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // Unlike getDeviceId there is no fallback: API 29 and above, a missing permission or a
        // null id all give an empty string.
        String imei = "";
        if (Build.VERSION.SDK_INT < 29) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return imei;
            }
            if (tm.getDeviceId() != null) {
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "android";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // Unset on some devices: "", as the request messages can carry no null.
        return ANDROID_ID == null ? "" : ANDROID_ID;
    }

    public static String getSdkVersion() {
        return "2.0.0.21";
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getRealSize(size);
        // getRealSize reports the size in the current rotation, so at rotation 1 or 3 the axes are
        // swapped back; a 1080x2340 screen held at rotation 1 reports 2340x1080 and this returns
        // 1080.
        if (rotation == 0 || rotation == 2) {
            return size.x;
        }
        return size.y;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getRealSize(size);
        // Mirror of getScreenWidth: the natural-orientation height, 2340 for the same rotated
        // screen.
        if (rotation == 0 || rotation == 2) {
            return size.y;
        }
        return size.x;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics is looked up by reflection; any failure, such as a missing method, is
        // printed and reported as no navigation bar.
        try {
            @SuppressWarnings("rawtypes")
            Class display = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = display.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, realDisplayMetrics);
            // The full panel size minus the app-usable display size; a real height of 2340 against
            // a getHeight of 2210 gives vh 130 and so true.
            int vh = realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
            int vw = realDisplayMetrics.widthPixels - windowManager.getDefaultDisplay().getWidth();
            ARMLog.i("KLEVINSDK_deviceUtils", "vh : " + vh);
            ARMLog.i("KLEVINSDK_deviceUtils", "vw : " + vw);
            if (vh != 0 || vw != 0) {
                // 有虚拟按键
                return true;
            } else {
                // 没有虚拟按键
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public static int dpToPx(Context context, float dp) {
        float density = getDensity(context);
        // Adding 0.5 before truncation rounds to nearest for positive values: 10dp at density 2.75
        // is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dp * density + 0.5f);
    }


    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocaleTag() {
        // Both parts are lowercased, so zh_CN gives "zh", zh with any other country or none gives
        // "tc", any en locale gives "en", and everything else "unknown".
        if (getLanguage().toLowerCase().equals("zh")) {
            if (getCountry().toLowerCase().equals("cn")) {
                return "zh";
            } else {
                return "tc";
            }
        } else if (getLanguage().toLowerCase().equals("en")) {
            return "en";
        } else {
            return "unknown";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenSizeType(Context context) {
        int type = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // LARGE and XLARGE layouts map to 5; small, normal and undefined layouts map to 4.
        if (type >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 5;
        }
        return 4;
    }

    public static String getOrientation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        // Any orientation other than landscape, including undefined, is reported as "vertical".
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return "horizontal";
        } else {
            return "vertical";
        }
    }

    public static boolean isAllScreenDevice(Context context) {
        if (allScreenChecked) {
            return allScreenDevice;
        }

        allScreenChecked = true;
        allScreenDevice = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            // The shorter side is taken as width, so the ratio does not depend on rotation.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }

            // A 1080x2160 panel gives 2.0 and counts as all-screen; 1080x1920 gives about 1.78 and
            // does not.
            if (height / width >= 1.97f) {
                allScreenDevice = true;
            }
        }
        ARMLog.d("KLEVINSDK_deviceUtils","isAllScreenDevice : " + allScreenDevice);
        return allScreenDevice;
    }


    public static void fillGeoInfo(Context context, Sspservice.Geo deviceGeo) {
        try {
            LocationManager locationManager;
            List<String> list;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed; without either location permission the list is
            // not consulted and the zero defaults below are written.
            list = locationManager.getProviders(true);
            Location location = null;
            if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                for (String provider : list) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }

                    // A smaller getAccuracy value is a tighter radius, so a GPS fix at 5 m beats a
                    // network fix at 30 m; the first non-null fix seeds the comparison.
                    if (location == null || l.getAccuracy() < location.getAccuracy()) {
                        location = l;
                    }
                }
            }

            if (location != null) {
                deviceGeo.lat = location.getLatitude();
                deviceGeo.lon = location.getLongitude();
                deviceGeo.type = getLocationType(location.getProvider());
                // Both fields come from the default Locale rather than the fix: country is its
                // ISO3 country code and region its ISO3 language code.
                deviceGeo.country = Locale.getDefault().getISO3Country();
                deviceGeo.region = Locale.getDefault().getISO3Language();
            } else {
                deviceGeo.lat = 0;
                deviceGeo.lon = 0;
                deviceGeo.type = 0;
                deviceGeo.country = "";
                deviceGeo.region = "";
            }

            // An exception, including one from the ISO3 lookups, is logged and leaves deviceGeo
            // with whatever fields were already written.
            deviceGeo.city = "";
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_deviceUtils","handleGeo err:" + e.getMessage());
        }
    }

    /**
     * The same location for the oldest generation's Wire request (002 KleinManager).
     */
    public static void fillGeoInfo(Context context, Geo.Builder geoBuilder) {
        Sspservice.Geo deviceGeo = new Sspservice.Geo();
        fillGeoInfo(context, deviceGeo);
        geoBuilder.lat = deviceGeo.lat;
        geoBuilder.lon = deviceGeo.lon;
        // The int produced by getLocationType is mapped back to the Wire enum by value.
        geoBuilder.type = LocationType.fromValue(deviceGeo.type);
        geoBuilder.country = deviceGeo.country;
        geoBuilder.region = deviceGeo.region;
        geoBuilder.city = deviceGeo.city;
    }

    private static int getLocationType(String provider) {
        // Providers other than gps, network and passive map to 0, the same value written when no
        // location is found.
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
}
