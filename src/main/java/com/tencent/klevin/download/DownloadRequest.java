/*
 * Request built through the nested builder: the builder collects the URL, file location, package,
 * extras, tracking URLs and flags, and build() copies them into final fields. The builder applies
 * defaults (an empty extras map, autoStart true, NORMAL priority) and ignores a null extras map or
 * priority, so those two never end up null; every other field stays null or false when unset. The
 * extras map and the track list are passed by reference, not copied, so a caller who changes them
 * after build() changes the request too.
 */
package com.tencent.klevin.download;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a caller asks the engine to download. A task is looked up by its file name, so the same
 * file name means the same task (DownloadManager2).
 */
public class DownloadRequest {
    public final String url;
    /**
     * Caller's key for the task; kept as the task's unique id (the URL when absent).
     */
    public final String path;
    public final String fileName;
    public final String dirPath;
    public final String packageName;
    public final Map<String, String> extras;
    /**
     * Download tracking URLs; not stored, so a task read back from the database has none.
     */
    public final List<String> trackUrls;
    public final boolean showNotification;
    public final boolean autoStart;
    public final DownloadPriority priority;

    /**
     * Private, so a request can only be made through DownloadRequestBuilder.build().
     */
    private DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.path = builder.path;
        this.fileName = builder.fileName;
        this.dirPath = builder.dirPath;
        this.packageName = builder.packageName;
        this.extras = builder.extras;
        this.trackUrls = builder.trackUrls;
        this.showNotification = builder.showNotification;
        this.autoStart = builder.autoStart;
        this.priority = builder.priority;
    }

    @Override
    public String toString() {
        // Leaves out path, extras, track URLs and the two flags.
        return "DownloadRequest{url=" + url + ", fileName=" + fileName + ", dirPath=" + dirPath
                + ", packageName=" + packageName + ", priority=" + priority + "}";
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private String path;
        private String fileName;
        private String dirPath;
        private String packageName;
        /**
         * Starts as an empty HashMap, and setExtras never stores null, so a built request always
         * has a map.
         */
        private Map<String, String> extras = new HashMap<>();
        private List<String> trackUrls;
        private boolean showNotification;
        private boolean autoStart = true;
        private DownloadPriority priority = DownloadPriority.NORMAL;

        /**
         * The URL is the only required value; nothing here checks it for null or empty.
         */
        public DownloadRequestBuilder(String url) {
            this.url = url;
        }

        public DownloadRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadRequestBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequestBuilder setDirPath(String dirPath) {
            this.dirPath = dirPath;
            return this;
        }

        public DownloadRequestBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * A null map is ignored and the current map kept, so extras can only be cleared by passing
         * an empty map.
         */
        public DownloadRequestBuilder setExtras(Map<String, String> extras) {
            if (extras != null) {
                this.extras = extras;
            }
            return this;
        }

        public DownloadRequestBuilder setTrackUrls(List<String> trackUrls) {
            this.trackUrls = trackUrls;
            return this;
        }

        public DownloadRequestBuilder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public DownloadRequestBuilder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        /**
         * Null keeps the current priority, which is NORMAL unless set earlier.
         */
        public DownloadRequestBuilder setPriority(DownloadPriority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            return this;
        }

        /**
         * Can be called more than once; every request built this way shares this builder's extras
         * map and track list.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
