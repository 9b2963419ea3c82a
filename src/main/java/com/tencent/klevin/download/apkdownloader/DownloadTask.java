/*
 * Holds one download's fixed details and its current state, built through the nested Builder.
 * getFilePath joins the folder and file name, and isFileExists checks that path on disk.
 */
package com.tencent.klevin.download.apkdownloader;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class DownloadTask {
    // Task meta info
    public final String url;
    public final String title;
    public final String fileName;
    public final String folderPath;
    public final long totalBytes;
    public final Map<String, String> headers;
    public final int priority;
    public final int retryCount;
    public final long createTime;
    // Task download info
    public DownloadStatus state;
    /**
     * Filled from the Builder's description value, which reaches the constructor as its appName
     * argument.
     */
    public final String description;

    /**
     * Of the version code, package name and update time, only appName is kept, and it goes into
     * description. build() passes updateTime and createTime in the order this constructor declares
     * them, so createTime holds the createTime set on the builder.
     */
    private DownloadTask(String url, String title, String fileName, String folderPath, long totalBytes, Map<String, String> headers,
                         int priority, long updateTime, long createTime, int retryCount, DownloadStatus state, int versionCode,
                         String packageName, String appName) {
        this.url = url;
        this.title = title;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.totalBytes = totalBytes;
        this.headers = headers;
        this.priority = priority;
        this.createTime = createTime;
        this.retryCount = retryCount;
        this.state = state;
        this.description = appName;
    }

    /**
     * When folderPath is empty the path is "", which names no existing file.
     */
    public boolean isFileExists() {
        return new File(getFilePath()).exists();
    }

    /**
     * Example: folderPath "/data/apk" and fileName "a.apk" give "/data/apk/a.apk".
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(folderPath)) {
            return "";
        }
        return folderPath + "/" + fileName;
    }

    /**
     * Setters return the builder for chaining. build() accepts any field left unset, so objects
     * stay null and numbers stay 0.
     */
    public static final class Builder {
        private String url;
        private String title;
        private String fileName;
        private String folderPath;
        private long totalBytes;
        private Map<String, String> headers;
        private int priority;
        private long updateTime;
        private long createTime;
        private int retryCount;
        private DownloadStatus state;
        private int versionCode;
        private String packageName;
        private String description;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * An empty title falls back to the url set so far, so setUrl must be called first;
         * otherwise the title becomes null.
         */
        public Builder setTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                title = url;
            }
            this.title = title;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * A null state is accepted and stored as is.
         */
        public Builder setState(DownloadStatus state) {
            this.state = state;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Each call makes a new task, passing the headers map and state as they were set, with no
         * copying and no defaults.
         */
        public DownloadTask build() {
            return new DownloadTask(url, title, fileName, folderPath, totalBytes, headers, priority,
                    updateTime, createTime, retryCount, state, versionCode, packageName, description);
        }
    }

}
