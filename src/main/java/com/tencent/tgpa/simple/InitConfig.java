/*
 * Mutable holder built by TGPAManager.init or by the host; both callbacks are optional and may
 * stay null.
 */
package com.tencent.tgpa.simple;

import android.content.Context;

/**
 * What TGPAManager.init needs: the TGPA app id, a context and the host's callbacks.
 */
public class InitConfig {
    public String appId;
    public Context context;
    public Callback callback;
    /**
     * Copied into AppConfig on init, replacing any callback set earlier, including with null.
     */
    public PrivacyDataCallback privacyDataCallback;

    public InitConfig(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPrivacyDataCallback(PrivacyDataCallback privacyDataCallback) {
        this.privacyDataCallback = privacyDataCallback;
    }
}
