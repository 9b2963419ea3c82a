/*
 * Holds the parsed ad configuration as a process-wide singleton and answers feature switches and
 * per-template display settings from it. parseConfig fills the master switch, per-placement
 * switches, request interval and a list of strategy entries, each keyed by the template ids it
 * covers. The getters look up the entry for a template id and fall back to fixed defaults when
 * none matches or its value is out of range. The raw JSON of the last successfully parsed config,
 * and of each strategy entry, is kept for package-level readers.
 */
package com.tencent.klevin.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigStore {
    private static volatile AdConfigStore sInstance = null;
    private KlevinConfig klevinConfig;
    private SiteStatus adSiteStatus;
    /**
     * -1 marks not yet set; parseConfig copies the downloader status into it only once, so later
     * configs in the same process do not change it.
     */
    private int apkDownloader = -1;
    private List<StrategyItem> strategies;
    private long requestInterval = 86400;    // 默认24 * 60 * 60
    /**
     * The last config parsed, kept whole for the keys the typed getters do not cover (AdConfig).
     */
    private volatile JSONObject configJson = new JSONObject();

    public static AdConfigStore getInstance() {
        if (sInstance == null) {
            synchronized (AdConfigStore.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigStore();
                }
            }
        }
        return sInstance;
    }

    private AdConfigStore() {
        klevinConfig = new KlevinConfig();
        adSiteStatus = new SiteStatus();
        strategies = new ArrayList<>();
    }

    /**
     * Linear scan in list order; when two entries list the same id, the first one wins.
     */
    private StrategyItem findStrategy(long id) {
        for (StrategyItem item : strategies) {
            // item中包含几个id，比如teamplate[1,2,3]，id可以是1，2，3中的任意一个
            if (item.templateIds.contains(id)) {
                return item;
            }
        }
        return null;
    }

    public boolean parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            // Each parse overwrites the interval, so a config without request_interval resets it
            // to 86400 seconds rather than keeping the previous value.
            requestInterval = config.optLong("request_interval", 24 * 60 * 60);
            JSONObject klevinsdk = config.optJSONObject("klevinsdk");
            // A missing klevinsdk object leaves the previous values in place; present keys default
            // one by one, e.g. an object without ad_total_status sets the master switch back to 1.
            if (klevinsdk != null) {
                klevinConfig.configVer = klevinsdk.optString("config_ver");
                klevinConfig.adTotalStatus = klevinsdk.optInt("ad_total_status", 1);  // 默认值1
                klevinConfig.apkDownloaderStatus = klevinsdk.optInt("ad_apk_downloader", 1);
                klevinConfig.fileLogLevel = klevinsdk.optInt("file_log_level", 4);
            }

            if (apkDownloader == -1) apkDownloader = klevinConfig.apkDownloaderStatus;

            // The local name shadows the field, which is why the assignments below go through
            // this.
            JSONObject adSiteStatus = config.optJSONObject("ad_site_status");
            if (adSiteStatus != null) {
                this.adSiteStatus.splash = adSiteStatus.optInt("ad_splash", 1); // 默认值1
                this.adSiteStatus.reward = adSiteStatus.optInt("ad_reward", 1);
                this.adSiteStatus.interstitial = adSiteStatus.optInt("ad_interstial", 1);
            }

            JSONArray strategyArray = config.optJSONArray("ad_strategy");
            // Strategies are cleared before any entries are read, so a config with no ad_strategy
            // drops all earlier entries and every per-template getter falls back to its default.
            strategies.clear();
            if (strategyArray == null || strategyArray.length() <= 0) {
                // ad_strategy配置为空，当前使用默认策略
                configJson = config;
                return true;
            }
            for (int i = 0; i < strategyArray.length(); ++i) {
                JSONObject object = strategyArray.optJSONObject(i);
                if (object == null) continue;

                StrategyItem item = new StrategyItem();
                JSONArray idArray = object.optJSONArray("teamplate");
                if (idArray != null && idArray.length() > 0) {
                    for (int j = 0; j < idArray.length(); ++j) {
                        // getLong throws on a non-numeric id; the exception aborts the whole
                        // parse, leaving values set above and entries added so far in place while
                        // configJson keeps the previous config.
                        long id = idArray.getLong(j);
                        item.templateIds.add(id);
                    }
                }
                item.skipTime = object.optInt("skip_time", 5);
                item.skipShowTime = object.optInt("skip_show_time", 3);
                item.adInfo = object.optInt("ad_info", 0);
                item.autoClick = object.optInt("auto_click", 0);
                item.clickArea = object.optInt("click_area", 1);
                item.json = object;
                strategies.add(item);
            }
            configJson = config;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isAdEnabled() {
        return klevinConfig.adTotalStatus != 0;
    }

    public boolean isSplashEnabled() {
        return isAdEnabled() && adSiteStatus.splash != 0;
    }

    public boolean isRewardEnabled() {
        return isAdEnabled() && adSiteStatus.reward != 0;
    }

    public boolean isInterstitialEnabled() {
        return isAdEnabled() && adSiteStatus.interstitial != 0;
    }

    public boolean isDownloaderDisabled() {
        return getApkDownloader() == 0;
    }

    public int getApkDownloader() {
        // adDownloader=0 下载器未开启
        return apkDownloader;
    }

    public int getClickArea(long id) {
        StrategyItem item = findStrategy(id);
        // Only 0, 1 and 2 are accepted; for example a stored click_area of 3 returns 1.
        if (item != null && item.clickArea >= 0 && item.clickArea <= 2) {
            return item.clickArea;
        }
        return 1;    // 默认值1
    }

    public int getSkipTime(long id) {
        StrategyItem strategy = findStrategy(id);
        // Zero or negative skip_time falls back, e.g. 0 yields 5.
        if (strategy != null && strategy.skipTime > 0) {
            return strategy.skipTime;
        }
        return 5;   // 默认值5
    }

    public int getSkipShowTime(long id) {
        StrategyItem strategy = findStrategy(id);
        // Unlike skip time, 0 is a valid value here; only a negative value or no matching entry
        // yields 3.
        if (strategy != null && strategy.skipShowTime >= 0) {
            return strategy.skipShowTime;
        }
        return 3;   // 默认值3
    }

    public long getRequestInterval() {
        return requestInterval;
    }

    /**
     * Starts as an empty object and is replaced, not mutated, on each successful parse.
     */
    JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * The ad_strategy entry whose teamplate list holds this template id, or null.
     */
    JSONObject getStrategyJson(long id) {
        StrategyItem item = findStrategy(id);
        return item != null ? item.json : null;
    }

    private static class KlevinConfig {
        private String configVer;
        private int adTotalStatus = 1;   // 可能会收到0，默认值1
        private int apkDownloaderStatus = 1;
        private int fileLogLevel = 4;
    }

    private static class SiteStatus {
        private int splash = 1;         // 可能会收到0，默认值1
        private int reward = 1;
        private int interstitial = 1;
    }

    private static class StrategyItem {
        private List<Long> templateIds = new ArrayList<>();
        private int skipTime = 5;       // 默认值5
        private int adInfo = 0;
        private int skipShowTime = 3;   // 默认值3
        private int autoClick = 0;
        private int clickArea = 1;      // 默认值1
        private JSONObject json;
    }
}
