/*
 * Keeps one stored record per app package, built from an ad's app fields, so that download and
 * install tracking URLs can be looked up later by package name. Reads run on the caller's thread
 * through a lazily opened database access object. recordAppInfo hands writes to the shared thread
 * pool, where the row for that package is updated if it exists and inserted otherwise.
 */
package com.tencent.klevin.utils;

import android.content.Context;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.db.AdInfoDao;
import com.tencent.klevin.db.AdInfoRecord;
import com.tencent.klevin.db.CacheDatabase;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AppInfoCache {

    /**
     * Set on first use and shared by all callers; it is volatile so the double-checked lock in
     * getStore publishes a fully built object.
     */
    private static volatile AdInfoDao store;

    private static AdInfoDao getStore() {
        if (store == null) {
            synchronized (AppInfoCache.class) {
                if (store == null) {
                    Context context = SdkEnvironment.getInstance().getContext();
                    store = CacheDatabase.getInstance(context).adInfoDao();
                }
            }
        }
        return store;
    }

    public static AdInfoRecord getRecord(String appPackageName) {
        return getStore().findByPackageName(appPackageName);
    }

    /**
     * Never returns null: a package with no record gives an immutable empty list.
     */
    public static List<String> getTrackUrls(String appPackageName) {
        AdInfoRecord record = getRecord(appPackageName);
        return record != null ? record.getTrackUrls() : Collections.<String>emptyList();
    }

    /**
     * Runs on the caller's thread up to the hand-off. Both URL arrays must be non-null here,
     * because Arrays.asList throws on a null array before anything is queued.
     */
    public static void recordAppInfo(AdInfo adInfo) {
        AdInfoRecord record = new AdInfoRecord(adInfo.getAppPackageName(),
                adInfo.getAppName(),
                Arrays.asList(adInfo.getDownload_track_urls()),
                Arrays.asList(adInfo.getInstall_track_urls()),
                adInfo.getAppIconUrl(),
                adInfo.getLoadTime());
        saveAsync(record);
    }

    private static void saveRecord(AdInfoRecord record) {
        if (record == null) {
            return;
        }
        AdInfoDao store = getStore();
        AdInfoRecord db_record = store.findByPackageName(record.getPackageName());
        if (db_record != null) {
            // 已存在则沿用原记录的 id 进行更新
            record.setId(db_record.getId());
            store.update(record);
        } else {
            store.insert(record);
        }
    }

    private static void saveAsync(final AdInfoRecord record) {
        if (record == null) {
            return;
        }
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Failures in the background save are reported instead of escaping into the pool
                // thread.
                try {
                    saveRecord(record);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    public static int getRecordCount() {
        return getStore().deleteExpired();
    }
}
