/*
 * Immutable description of one APK download request: the source URL, where to save the file,
 * optional request headers, and the app details shown in a compliance dialog. Instances are made
 * through the nested Builder, which supplies defaults, and are passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the sixteen fields in the same
 * order, because a Parcel carries no field names. Adding or moving a field means changing both
 * methods together.
 */
package com.tencent.klevin.download.apkdownloader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ApkDownloadInfo implements Parcelable {
    /**
     * Source address of the APK. It is the only value the Builder constructor asks for, though a
     * null is not rejected.
     */
    private final String url;
    /**
     * Caller-supplied identifier, stored and parcelled as given; nothing here checks that it is
     * unique.
     */
    private final String uniqueId;
    private final String appPackageName;

    /**
     * fileName and folderPath are kept apart and are neither joined nor validated in this class.
     */
    private final String fileName;
    private final String folderPath;
    /**
     * May be null when the Builder never received a map. It is the same map object the Builder
     * held, not a copy, so changes made to that map after build() show up here.
     */
    private final HashMap<String, String> headers;

    //是否需要合规弹窗
    private final boolean needCompliance;
    //应用名称
    private final String appName;
    //应用icon
    private final String appIconUrl;
    //权限描述链接
    private final String permissionDescUrl;
    //隐私协议链接
    private final String privacyPolicyUrl;
    //开发者
    private final String developer;
    //应用版本
    private final String appVersion;
    //应用更新时间
    private final String appUpdatetime;
    //是否落地页跟进
    private final boolean isLandPage;
    //下载场景类型
    private final String downloadSceneType;

    /**
     * Only the Builder calls this. The raw HashMap parameter is assigned straight to the typed
     * headers field, so nothing checks that its entries are strings.
     */
    private ApkDownloadInfo(String url, String fileName, String folderPath, HashMap headers,
                            String uniqueId, boolean needCompliance, String appPackageName, String appName,
                            String appIconUrl, String permissionDescUrl, String privacyPolicyUrl,
                            String developer, String appVersion, String appUpdatetime,boolean isLandPage,
                            String downloadSceneType) {
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.headers = headers;
        this.uniqueId = uniqueId;
        this.needCompliance = needCompliance;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIconUrl = appIconUrl;
        this.permissionDescUrl = permissionDescUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.developer = developer;
        this.appVersion = appVersion;
        this.appUpdatetime = appUpdatetime;
        this.isLandPage = isLandPage;
        this.downloadSceneType = downloadSceneType;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, reading the fields in exactly
     * the order they were written. Any mismatch shifts every later value into the wrong field.
     */
    protected ApkDownloadInfo(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        folderPath = in.readString();
        // readHashMap returns a raw map whose entries have whatever types writeMap stored, which
        // here are the strings from headers.
        headers = in.readHashMap(HashMap.class.getClassLoader());
        uniqueId = in.readString();
        // Booleans travel as ints: 1 reads as true and any other value reads as false.
        needCompliance = in.readInt() == 1;
        appPackageName = in.readString();
        appName = in.readString();
        appIconUrl = in.readString();
        permissionDescUrl = in.readString();
        privacyPolicyUrl = in.readString();
        developer = in.readString();
        appVersion = in.readString();
        appUpdatetime = in.readString();
        isLandPage = in.readInt() == 1;
        downloadSceneType = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public boolean isNeedCompliance() {
        return needCompliance;
    }

    public String getPermissionDescUrl() {
        return permissionDescUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppUpdatetime() {
        return appUpdatetime;
    }

    /**
     * headers and appPackageName are left out of this text; every other field is printed, and
     * nulls appear as "null".
     */
    @Override
    public String toString() {
        return "ApkDownloadInfo=[" +
                "url=" + url +
                ", fileName=" + fileName +
                ", folderPath=" + folderPath +
                ", uniqueId=" + uniqueId +
                ", needCompliance=" + needCompliance +
                ", appName=" + appName +
                ", appIconUrl=" + appIconUrl +
                ", permissionDescUrl=" + permissionDescUrl +
                ", privacyPolicyUrl=" + privacyPolicyUrl +
                ", developer=" + developer +
                ", appVersion=" + appVersion +
                ", appUpdatetime=" + appUpdatetime +
                ", isLandPage=" + isLandPage +
                ", downloadSceneType=" + downloadSceneType +
                ']';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the sixteen fields in the fixed order the Parcel constructor reads them; flags is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(folderPath);
        dest.writeMap(headers);
        dest.writeString(uniqueId);
        // true is written as 1 and false as 0, matching the "== 1" test on read.
        dest.writeInt(needCompliance ? 1 : 0);
        dest.writeString(appPackageName);
        dest.writeString(appName);
        dest.writeString(appIconUrl);
        dest.writeString(permissionDescUrl);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(developer);
        dest.writeString(appVersion);
        dest.writeString(appUpdatetime);
        dest.writeInt(isLandPage ? 1 : 0);
        dest.writeString(downloadSceneType);
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<ApkDownloadInfo> CREATOR = new Creator<ApkDownloadInfo>() {
        @Override
        public ApkDownloadInfo createFromParcel(Parcel in) {
            return new ApkDownloadInfo(in);
        }

        @Override
        public ApkDownloadInfo[] newArray(int size) {
            return new ApkDownloadInfo[size];
        }
    };

    /**
     * Collects values through chained setters and hands them to the private constructor. Fields
     * never set stay null or false, apart from the two defaults below.
     */
    public static final class Builder {
        private String url;
        private String fileName;
        private String folderPath;
        /**
         * Public, unlike the other fields, so callers can also fill it directly; setHeaders merges
         * into whatever map it already holds.
         */
        public HashMap<String, String> headers;
        private String uniqueId;
        /**
         * Compliance handling stays on unless a caller turns it off.
         */
        private boolean needCompliance = true;
        private String appPackageName;
        private String appName;
        private String appIconUrl;
        private String permissionDescUrl;
        private String privacyPolicyUrl;
        private String developer;
        private String appVersion;
        private String appUpdatetime;
        private boolean isLandPage;
        /**
         * Scene type used when setDownloadSceneType is never called.
         */
        private String downloadSceneType = "ad_download";

        /**
         * The URL is the only value taken at construction; every other field is optional.
         */
        public Builder(String url) {
            this.url = url;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        /**
         * While headers is null, the given map itself is adopted rather than copied, and later
         * calls putAll into that caller's map. Example: setHeaders(a) with {k1=v1}, then
         * setHeaders(b) with {k2=v2}, leaves headers as a, now holding both entries; on a key
         * clash the later value wins. A null argument while a map is already held makes putAll
         * throw NullPointerException.
         */
        public Builder setHeaders(HashMap<String, String> headers) {
            if (this.headers == null) {
                this.headers = headers;
            } else {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setNeedCompliance(boolean needCompliance) {
            this.needCompliance = needCompliance;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppIconUrl(String appIconUrl) {
            this.appIconUrl = appIconUrl;
            return this;
        }

        public Builder setPermissionDescUrl(String permissionDescUrl) {
            this.permissionDescUrl = permissionDescUrl;
            return this;
        }

        public Builder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder setDeveloper(String developer) {
            this.developer = developer;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppUpdatetime(String appUpdatetime) {
            this.appUpdatetime = appUpdatetime;
            return this;
        }

        public Builder setLandPage(boolean landPage) {
            isLandPage = landPage;
            return this;
        }

        public Builder setDownloadSceneType(String downloadSceneType) {
            this.downloadSceneType = downloadSceneType;
            return this;
        }

        /**
         * Each call creates a new instance, but instances built from one Builder share its headers
         * map.
         */
        public ApkDownloadInfo build() {
            return new ApkDownloadInfo(url, fileName, folderPath, headers, uniqueId, needCompliance,
                    appPackageName, appName, appIconUrl, permissionDescUrl, privacyPolicyUrl,
                    developer, appVersion, appUpdatetime, isLandPage, downloadSceneType);
        }
    }
}
