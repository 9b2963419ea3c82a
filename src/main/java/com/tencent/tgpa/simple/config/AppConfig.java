/*
 * One shared instance holds the settings that TGPAManager.init writes and the identifier code
 * reads.
 */
package com.tencent.tgpa.simple.config;

import com.tencent.tgpa.simple.PrivacyDataCallback;

/**
 * Process-wide TGPA settings: which identifiers are collected, the app id and the host's
 * privacy-data callback.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    /**
     * The reference is final, but its flags are public and can be changed in place.
     */
    public final Config config = new Config();
    /**
     * Empty until init sets it.
     */
    public String appId = "";
    public PrivacyDataCallback privacyDataCallback;
    // No report address comes with the SDK: EventReporter sends nothing until one is set.
    public String reportUrl = null;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The host's value for key when it reads device data for TGPA, else selfValue.
     */
    public String getPrivacyData(String key, String selfValue) {
        // When the host will not let TGPA read device data itself, the host's answer is used for
        // every key, even when it is null.
        if (privacyDataCallback != null && !privacyDataCallback.canReadPrivacyDataBySelf()) {
            return privacyDataCallback.getPrivacyData(key);
        }
        return selfValue;
    }

    public static class Config {
        public boolean oaidEnabled = true;
        public boolean xidEnabled = true;
        /**
         * UID and the debug id start off, while OAID, XID and reporting start on.
         */
        public boolean uidEnabled = false;
        public boolean debugIdEnabled = false;
        public boolean reportEnabled = true;
    }
}
