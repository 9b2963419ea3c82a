/*
 * An immutable request is assembled with the nested Builder. Only the URL is public; the file
 * name, folder, resume flag and headers are read by classes of this package. build() copies the
 * builder's fields into a new request, so later setter calls do not change a request already
 * built.
 */
package com.tencent.klevin.report.download;

import java.io.File;
import java.util.Map;

/**
 * An ad material to fetch into a file (AdInfo): URL, file name, folder, HTTP headers, and whether
 * a partial file may be resumed.
 */
public class DownloadRequest {
    private final String url;
    private final String fileName;
    private final File dir;
    private final boolean resume;
    /**
     * The map is kept as the builder holds it, not copied, so later changes by the caller show
     * through here.
     */
    private final Map<String, String> headers;

    private DownloadRequest(Builder builder) {
        this.url = builder.url;
        this.fileName = builder.fileName;
        this.dir = builder.dir;
        this.resume = builder.resume;
        this.headers = builder.headers;
    }

    public String getUrl() {
        return url;
    }

    String getFileName() {
        return fileName;
    }

    File getDir() {
        return dir;
    }

    boolean isResumeEnabled() {
        return resume;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String url;
        private String fileName;
        private File dir;
        /**
         * Resume is on unless enableResume(false) is called.
         */
        private boolean resume = true;
        private Map<String, String> headers;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder dir(File dir) {
            this.dir = dir;
            return this;
        }

        /**
         * Off: a partial file left by an earlier attempt is dropped and the download starts over.
         */
        public Builder enableResume(boolean resume) {
            this.resume = resume;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Nothing is checked here: url, fileName, dir and headers may still be null.
         */
        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
