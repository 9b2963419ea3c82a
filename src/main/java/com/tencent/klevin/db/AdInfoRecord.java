/*
 * Plain row entity for the ad app table: package name, app name, image URL, two lists of tracking
 * URLs and a load time, plus the database id. The no-arg constructor leaves the strings null, the
 * lists empty and loadTime 0 for the setters to fill; loadTime has no setter, so only the full
 * constructor sets it.
 */
package com.tencent.klevin.db;

import com.tencent.klevin.core.db.DbEntity;

import java.util.Collections;
import java.util.List;

/**
 * App details of an ad whose APK is downloaded, kept by package name so the download-complete and
 * install events can still be tracked after the ad itself is gone.
 */
public class AdInfoRecord implements DbEntity {
    private int id;
    private String packageName;
    private String appName;
    private String imageUrl;
    /**
     * Both lists start as immutable empty lists, so reads see null only if a setter or constructor
     * passes null, and the initial lists cannot be added to.
     */
    private List<String> downloadTrackUrls = Collections.emptyList();
    private List<String> installTrackUrls = Collections.emptyList();
    private long loadTime;

    public AdInfoRecord() {
    }

    /**
     * The lists are stored as given, not copied, so later changes by the caller show through here.
     */
    public AdInfoRecord(String packageName, String appName, List<String> downloadTrackUrls,
                        List<String> installTrackUrls, String imageUrl, long loadTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.downloadTrackUrls = downloadTrackUrls;
        this.installTrackUrls = installTrackUrls;
        this.imageUrl = imageUrl;
        this.loadTime = loadTime;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getDownloadTrackUrls() {
        return downloadTrackUrls;
    }

    public void setDownloadTrackUrls(List<String> downloadTrackUrls) {
        this.downloadTrackUrls = downloadTrackUrls;
    }

    public List<String> getInstallTrackUrls() {
        return installTrackUrls;
    }

    public void setInstallTrackUrls(List<String> installTrackUrls) {
        this.installTrackUrls = installTrackUrls;
    }

    /**
     * The URLs tracked when the app gets installed.
     */
    public List<String> getTrackUrls() {
        return installTrackUrls;
    }

    public long getLoadTime() {
        return loadTime;
    }
}
