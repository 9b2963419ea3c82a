/*
 * Posts one event report when a report URL is configured, and otherwise only logs and returns.
 * Before posting, it adds the app id, package name, version name and two device identifiers to the
 * caller's map. A failed post is logged and never thrown to the caller.
 */
package com.tencent.tgpa.simple.util;

import android.text.TextUtils;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.deviceid.DeviceIds;

import java.util.Map;

/**
 * Posts the given fields with the app and device identifiers as a form to AppConfig.reportUrl.
 * Blocks; run it off the main thread.
 */
public class EventReporter {

    public static void report(Map<String, String> info) {
        String url = AppConfig.getInstance().reportUrl;
        if (TextUtils.isEmpty(url)) {
            ARMLog.d("TGPA", "no report url, event not reported.");
            return;
        }
        // The caller's map is changed in place, so it must be mutable. These five keys overwrite
        // any of the same name.
        info.put("app_id", AppConfig.getInstance().appId + "");
        info.put("package", AppContextHolder.getPackageName() + "");
        info.put("version", AppContextHolder.getVersionName());
        info.put("xid", DeviceIds.getXid());
        info.put("oaid", DeviceIds.getOaid());
        try {
            HttpUtils.postForm(url, info);
        } catch (Exception e) {
            ARMLog.e("TGPA", "event report exception: " + e);
        }
    }
}
