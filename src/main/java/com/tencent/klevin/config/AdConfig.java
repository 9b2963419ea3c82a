/*
 * Every getter runs lookup and then converts whatever JSON value it finds: numbers, booleans and
 * numeric strings become numbers, and null becomes an empty string. lookup asks AdConfigStore for
 * the config on every call, and nothing is cached here.
 */
package com.tencent.klevin.config;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.config.update.ConfigUpdater;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The config service the SDK init registers with the router. It loads the bundled or cloud config
 * and fetches a fresh one through ConfigUpdater, which parses it into AdConfigStore and broadcasts
 * the update; the getters read keys from that config. A key with a template id is looked up first
 * in the ad_strategy entry for the template, then at the top level, then in the klevinsdk block;
 * a key found nowhere gives its default, so a config without it behaves like the code without a
 * config service.
 */
public class AdConfig {

    /**
     * Fallbacks for keys absent from every level of the config. A key missing here too gives null,
     * which reads as 0, false or an empty string.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("ad_expire_time", 3 * 60 * 60L);     // s, AdInfo.isExpire
        DEFAULTS.put("ssp_report_interval", 30);          // s, tracking retry
        DEFAULTS.put("ad_imp_end_countdown", 5000);       // ms
        DEFAULTS.put("ad_exposure_interval", 200L);       // ms
        DEFAULTS.put("exposure_area_prop", 0);
        DEFAULTS.put("exposure_alpha_prop", 90);          // percent
        DEFAULTS.put("splash_skip_time", 3);              // s
        DEFAULTS.put("click_type", 0);
        DEFAULTS.put("click_info_text", "点击跳转至详情页 >");
        DEFAULTS.put("click_area", 1);
        DEFAULTS.put("file_log_level", 4);
    }

    private final ConfigUpdater updater = new ConfigUpdater();

    /**
     * Loads the config on hand before fetching a fresh one.
     */
    public void init(Context context, KlevinConfig config) {
        updater.loadConfig(context);
        updater.fetchRemoteConfig(config);
    }

    public void updateConfig(KlevinConfig config) {
        updater.fetchRemoteConfig(config);
    }

    public String getValue(String key) {
        return toString(lookup(key));
    }

    public boolean getBoolean(String key) {
        return toBoolean(lookup(key));
    }

    public boolean isDisabled(String key, long template) {
        return toBoolean(lookup(key, template));
    }

    public int getInt(String key) {
        // The (int) cast keeps only the low 32 bits of the long.
        return (int) toLong(lookup(key));
    }

    public int getInt(String key, long template) {
        return (int) toLong(lookup(key, template));
    }

    public long getLong(String key) {
        return toLong(lookup(key));
    }

    public String getString(String key, long template) {
        return toString(lookup(key, template));
    }

    private Object lookup(String key, long template) {
        JSONObject strategy = AdConfigStore.getInstance().getStrategyJson(template);
        // has is true for a key set to null, so a null in the strategy stops the search and reads
        // as 0, false or empty.
        if (strategy != null && strategy.has(key)) {
            return strategy.opt(key);
        }
        return lookup(key);
    }

    private Object lookup(String key) {
        JSONObject config = AdConfigStore.getInstance().getConfigJson();
        // The top level is searched before the klevinsdk block, so a top-level key wins.
        if (config.has(key)) {
            return config.opt(key);
        }
        JSONObject sdk = config.optJSONObject("klevinsdk");
        if (sdk != null && sdk.has(key)) {
            return sdk.opt(key);
        }
        return DEFAULTS.get(key);
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            // true counts as 1 and false as 0.
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                // Example: " 42 " gives 42, while "4.5" or "abc" gives 0.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof String) {
            // Example: "TRUE" and "1" are true, while "false", "yes" and "0" are false.
            return "true".equalsIgnoreCase((String) value) || toLong(value) != 0;
        }
        return toLong(value) != 0;
    }

    private static String toString(Object value) {
        // JSONObject.NULL, from a key set to null, reads as empty rather than as the text null.
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }
}
