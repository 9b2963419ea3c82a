/*
 * Static helpers used by NetworkMonitor that read the telephony, Wi-Fi and connectivity system
 * services. Service lookups catch failures and fall back to null or a fixed text instead of
 * throwing, so callers receive a string, or null for a missing Wi-Fi manager or BSSID, rather than
 * an exception.
 */
package com.tencent.klevin.download.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

class NetworkUtils {


    public static String getMnc(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null)
            return "NULL";
        String ret = "NULL";

        try {
            String operator = tm.getNetworkOperator();

            if (TextUtils.isEmpty(operator)) {
                return "NULL";
            }

            // The operator code is the three-digit MCC followed by the MNC, so "12345" yields
            // "45"; a code shorter than three characters throws inside the try and yields "NULL".
            ret = operator.substring(3);
        } catch (Throwable ex) {
            return "NULL";
        }

        return ret;
    }

    public static String getMcc(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null)
            return "NULL";

        String ret = "NULL";
        try {
            String operator = tm.getNetworkOperator();

            if (TextUtils.isEmpty(operator)) {
                return "NULL";
            }

            // Takes the first three characters, so "12345" yields "123"; shorter codes throw and
            // fall back to "NULL".
            ret = operator.substring(0, 3);
        } catch (Throwable ex) {
            return "NULL";
        }
        return ret;
    }


    @SuppressLint("MissingPermission")
    public static String getWifiBssid(final Context ctx) {
        String bssid = null;
        WifiManager wfManager = getWifiManager(ctx);
        // A missing Wi-Fi manager returns null, unlike the "UNKNOW" text returned when connection
        // info is unavailable.
        if (wfManager == null)
            return bssid;

        WifiInfo wfInfo = null;

        try {
            wfInfo = wfManager.getConnectionInfo();
        } catch (Throwable e) {
        }

        if (wfInfo == null)
            return "UNKNOW";
        // getBSSID can itself return null, which is passed on unchanged.
        bssid = wfInfo.getBSSID();
        return bssid;
    }


    public static WifiManager getWifiManager(Context ctx) {
        WifiManager wfManager = null;

        try {
            wfManager = (ctx == null) ? null : (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
            wfManager = null;
        }
        return wfManager;
    }


    public static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager conMan = null;
        try {
            conMan = (ctx == null) ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable ignored) {
        }

        if (conMan == null)
            return null;

        NetworkInfo net = null;
        try {
            // Both the service lookup and the query swallow errors, so null means no service, no
            // active network or a failure.
            net = conMan.getActiveNetworkInfo();
        } catch (Throwable ignored) {
        }

        return net;
    }

    public static TelephonyManager getTelephonyManager(Context ctx) {
        TelephonyManager telMan = null;

        try {
            telMan = (ctx == null) ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
            telMan = null;
        }
        return telMan;
    }

    /**
     * 获取APN
     */
    public static String getApnName(Context ctx) {
        NetworkInfo net = getActiveNetworkInfo(ctx);

        if (net == null) {
            return "UNKNOW";
        }
        String apn = net.getExtraInfo();

        if (TextUtils.isEmpty(apn)) {
            return "UNKNOW";
        }

        // Lowercased before matching, so an extra-info value of "CMNET.x" becomes "cmnet".
        apn = apn.toLowerCase();
        // Checks run in this order and the first substring match wins, so a name containing both
        // "cmwap" and "cmnet" returns "cmwap"; unmatched names come back lowercased in full.
        if (apn.contains("cmwap")) {
            return "cmwap";
        }
        if (apn.contains("uniwap")) {
            return "uniwap";
        }
        if (apn.contains("3gwap")) {
            return "3gwap";
        }
        if (apn.contains("ctwap")) {
            return "ctwap";
        }
        if (apn.contains("cmnet")) {
            return "cmnet";
        }
        if (apn.contains("uninet")) {
            return "uninet";
        }
        if (apn.contains("3gnet")) {
            return "3gnet";
        }
        if (apn.contains("ctnet")) {
            return "ctnet";
        }
        if (apn.contains("ctlte")) {
            return "ctlte";
        }
        return apn;
    }


}
