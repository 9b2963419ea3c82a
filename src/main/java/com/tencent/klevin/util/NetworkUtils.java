/*
 * Reads the device's connectivity state through Android system services and turns it into strings
 * and codes for other parts of the SDK. Most methods query ConnectivityManager's active network,
 * but isNetworkAvailable scans every network it reports. getReportNetStatus combines the two: it
 * first requires some connected network, then maps the label from getNetworkType onto a fixed set
 * of report values. The other helpers each read one thing on their own: the local IPv4 address,
 * the Wi-Fi SSID, the WebView user agent or the SIM operator code. No state is kept between calls,
 * so each method asks the system afresh.
 */
package com.tencent.klevin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
    public static final String TAG = "KLEINSDK_NetworkUtils";

    /**
     * 获取设备网络的IP
     */
    public static String getLocalIPAddress() {
        try {
            // Walks the interfaces in the order the system lists them and returns the first IPv4
            // address that is not loopback. On a device with several active interfaces the result
            // therefore depends on that order, and IPv6 addresses are never returned.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while enumerating is only logged, and control falls through to the fixed
            // fallback string.
            Log.e(TAG, "getLocalIPAddress 失败");
        }
        // Returned both when no interface has a non-loopback IPv4 address and after an exception,
        // so callers cannot tell the two cases apart.
        return "IpIsNull";
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkIntType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts, and its ConnectivityManager TYPE_ constant is returned
        // unchanged; -1 means there is no active network.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // Starts as "unknown" and keeps that value when there is no active network or the active
        // one is neither Wi-Fi nor mobile.
        String ConnectType = "unknown";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ConnectType = "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is stored first so that the default branch below can still
                // inspect it when the numeric subtype matches none of the listed cases.
                ConnectType = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        ConnectType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        ConnectType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        ConnectType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        ConnectType = "5G";
                        break;
                    // Unlisted subtypes fall back on their name. One of the three names below
                    // becomes "3G", and any other name is returned unchanged, which
                    // getReportNetStatus then reports as "UNKNOWN".
                    default:
                        if (ConnectType.equalsIgnoreCase("TD-SCDMA") ||
                                ConnectType.equalsIgnoreCase("WCDMA") ||
                                ConnectType.equalsIgnoreCase("CDMA2000")) {
                            ConnectType = "3G";
                        }
                        break;
                }
            }
        }
        Log.d(TAG, "Network Type : " + ConnectType);
        return ConnectType;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                // Unlike the other methods, this scans every network the manager reports rather
                // than only the active one, so any connected network makes the result true.
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // An exception from the system service counts as having no network.
            return false;
        }
    }

    /**
     * 判断网络是否是WiFi
     */
    public static boolean isWifiConnection(Context context) {
        /*获取手机所有连接管理对象 */
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        /*获取NetworkInfo对象*/
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * 获取当前wifi ssid
     */
    public static String getWifiSSID(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // On API 19 and above every double-quote character is removed, so a reported
            // "\"office\"" comes back as office; below 19 the SSID is returned exactly as WifiInfo
            // gives it.
            if (Build.VERSION.SDK_INT < 19) {
                return wifiInfo.getSSID();
            }else{
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
        // An empty string means the Wi-Fi service could not be obtained.
        return "";
    }

    /**
     * 获取UA
     */
    public static String getUA(Context context) {
        // Up to API 16 the user agent is read from the settings of a newly built WebView; later
        // versions use the static default-user-agent call, which needs no WebView.
        return Build.VERSION.SDK_INT <= 16 ?
                new WebView(context).getSettings().getUserAgentString() :
                WebSettings.getDefaultUserAgent(context);
    }

    /**
     * 获取运营商信息
     * 返回 1、2、3 对应不同运营商，其余为 4
     */
    public int getSimOperatorInfo(Context context) {
        TelephonyManager phoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code string is matched exactly against the fixed cases below. A null or
        // unlisted code yields 4.
        String iNumeric = phoneManager.getSimOperator();
        if (iNumeric == null) {
            return 4;
        }
        switch (iNumeric) {
            case "46000":
            case "46002":
                return 1;

            case "46001":
                return 2;

            case "46003":
                return 3;

            default:
                return 4;
        }
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getSimOperator();
        // A null or empty operator code becomes "unknown"; otherwise the raw code is returned.
        return TextUtils.isEmpty(carrier) ? "unknown" : carrier;
    }

    public static String getReportNetStatus(Context context) {
        // Availability is checked first against all networks, so "UNKNOWN" is returned without
        // asking for the type when nothing is connected.
        if (!isNetworkAvailable(context)) {
            return "UNKNOWN";
        }
        String reportNetStatus;
        // Maps the getNetworkType label to a report value: for example, an LTE subtype gives "4G"
        // and then "MOBILE_4G". Raw subtype names and "unknown" reach the default branch and
        // become "UNKNOWN".
        switch (getNetworkType(context)) {
            case "wifi":
                reportNetStatus = "WIFI";
                break;
            case "2G":
                reportNetStatus = "MOBILE_2G";
                break;
            case "3G":
                reportNetStatus = "MOBILE_3G";
                break;
            case "4G":
                reportNetStatus = "MOBILE_4G";
                break;
            case "5G":
                reportNetStatus = "MOBILE_5G";
                break;
            default:
                reportNetStatus = "UNKNOWN";
                break;
        }
        return reportNetStatus;
    }
}
