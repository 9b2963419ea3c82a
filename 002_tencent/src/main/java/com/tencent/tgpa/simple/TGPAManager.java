package com.tencent.tgpa.simple;

import android.content.Context;

import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.deviceid.DeviceIds;
import com.tencent.tgpa.simple.init.SdkInitializer;
import com.tencent.tgpa.simple.util.AppContextHolder;

/**
 * TGPA entry: starts the asynchronous identifier collection; results reach the callback.
 */
public class TGPAManager {

    public static void init(String appId, Context context, Callback callback) {
        InitConfig config = new InitConfig(appId, context);
        config.setCallback(callback);
        init(config);
    }

    public static void init(InitConfig config) {
        AppContextHolder.init(config.context);
        AppConfig.getInstance().appId = config.appId;
        AppConfig.getInstance().privacyDataCallback = config.privacyDataCallback;
        // Each start of the SDK hands in its own callback; an earlier one keeps receiving.
        final Callback earlier = SdkInitializer.getInstance().callback;
        final Callback later = config.callback;
        if (earlier == null || later == null || earlier == later) {
            SdkInitializer.getInstance().setCallback(later != null ? later : earlier);
        } else {
            SdkInitializer.getInstance().setCallback(new Callback() {
                @Override
                public void getInfo(String key, String value) {
                    earlier.getInfo(key, value);
                    later.getInfo(key, value);
                }
            });
        }
        SdkInitializer.getInstance().initAsync();
    }

    /**
     * The saved OAID, else the one found in this process, else "" ("-13" when OAID is disabled).
     */
    public static String getOAID() {
        return DeviceIds.getOaid();
    }
}
