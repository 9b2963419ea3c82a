/*
 * Static helpers that read operator and APN details from Android system services for building a
 * network key. Every lookup catches failures and returns a placeholder instead of throwing: NULL
 * for operator codes, UNKNOW for the APN and null for service handles. Callers can therefore
 * concatenate the results without checks.
 */
package com.tencent.klevin.download.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

class NetworkUtils {

    public static String getMobileMnc(Context mContext) {
        TelephonyManager mTelephonyManager = getTelephonyManager(mContext);
        if (mTelephonyManager == null) {
            return "NULL";
        }
        try {
            // getNetworkOperator returns the MCC followed by the MNC as one digit string, so the
            // MNC is everything after the first three characters.
            String operator = mTelephonyManager.getNetworkOperator();
            if (TextUtils.isEmpty(operator)) {
                return "NULL";
            }
            return operator.substring(3);//获取移动用户在国内的编号，由两位或三位阿拉伯数字组成
        } catch (Throwable e) {
            return "NULL";
        }
    }

    public static String getMobileMcc(Context mContext) {
        TelephonyManager mTelephonyManager = getTelephonyManager(mContext);
        if (mTelephonyManager == null) {
            return "NULL";
        }
        try {
            String operator = mTelephonyManager.getNetworkOperator();
            if (TextUtils.isEmpty(operator)){
                return "NULL";
            }
            // A non-empty operator string shorter than three characters makes substring throw,
            // which the catch turns into NULL.
            return operator.substring(0, 3);//获取移动用户所在国家的编号，由三位阿拉伯数字组成，中国为460
        } catch (Throwable e) {
            return "NULL";
        }
    }

    @SuppressLint("MissingPermission")
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = null;
        if (context != null) {
            try {
                // Failures while fetching the service are swallowed; a null context or service
                // yields null.
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Throwable e) {
            }
        }
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        if (context != null) {
            try {
                return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getApnName(Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni == null) {
            return "UNKNOW";
        }
        String apnName = ni.getExtraInfo();
        if (TextUtils.isEmpty(apnName)){
            return "UNKNOW";
        }
        // Matching uses the lowercased name and substrings, tested in order, so the first listed
        // token found wins. For example CMWAP:Proxy becomes cmwap. A name matching no token is
        // returned lowercased but otherwise unchanged.
        apnName = apnName.toLowerCase();

        if (apnName.contains("cmwap")) {
            apnName = "cmwap";
        } else if (apnName.contains("uniwap")) {
            apnName = "uniwap";
        } else if (apnName.contains("3gwap")) {
            apnName = "3gwap";
        } else if (apnName.contains("ctwap")) {
            apnName = "ctwap";
        } else if (apnName.contains("cmnet")) {
            apnName = "cmnet";
        } else if (apnName.contains("uninet")) {
            apnName = "uninet";
        } else if (apnName.contains("3gnet")) {
            apnName = "3gnet";
        } else if (apnName.contains("ctnet")) {
            apnName = "ctnet";
        } else if (apnName.contains("ctlte")) {
            apnName = "ctlte";
        }
        return apnName;
    }


}
