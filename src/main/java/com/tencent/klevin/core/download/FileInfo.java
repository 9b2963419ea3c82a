/*
 * Immutable pair of a URL and a byte count, both set once in the constructor and only read
 * afterwards.
 */
package com.tencent.klevin.core.download;

/**
 * The remote file of a strategy download and how much of it is already on disk (from byte 0).
 */
public class FileInfo {
    private final String url;
    private final long downloadedLength;

    public FileInfo(String url, long downloadedLength) {
        this.url = url;
        this.downloadedLength = downloadedLength;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }
}
