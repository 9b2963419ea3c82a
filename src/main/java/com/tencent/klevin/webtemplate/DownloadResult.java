/*
 * Immutable value built after the response body is read and passed from ResourceDownloader to its
 * callback.
 */
package com.tencent.klevin.webtemplate;

/**
 * A downloaded text resource: its URL, content, the MD5 of the content and its size in bytes.
 */
public class DownloadResult {
    private final String url;
    private final String content;
    /**
     * Hex MD5 of the decoded content string, as Md5Utils computes it.
     */
    private final String md5;
    /**
     * Counts the raw response bytes, which can differ from the content's character count.
     */
    private final long size;

    public DownloadResult(String url, String content, String md5, long size) {
        this.url = url;
        this.content = content;
        this.md5 = md5;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }
}
