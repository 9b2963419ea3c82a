/*
 * Holds a package name, an app name, an image URL and two URL lists. All are set once by the
 * constructor and afterwards only read through getters; being Serializable, an instance can be
 * written out with Java serialization.
 */
package com.tencent.klevin.ads.bean;

import java.io.Serializable;
import java.util.List;

public class TrackBean implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -8698718282822675156L;
    private String packageName;
    private String appName;
    private List<String> downloadTrackUrls;
    private List<String> installTrackUrls;
    private String imageUrl;

    public TrackBean(String packageName, String appName, List<String> downloadTrackUrls, List<String> installTrackUrls,
                     String imageUrl) {
        this.packageName = packageName;
        this.appName = appName;
        // The lists are stored as given, not copied, so later changes by the caller show through
        // the getters.
        this.downloadTrackUrls = downloadTrackUrls;
        this.installTrackUrls = installTrackUrls;
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getDownloadTrackUrls() {
        return downloadTrackUrls;
    }

    public List<String> getInstallTrackUrls() {
        return installTrackUrls;
    }

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
