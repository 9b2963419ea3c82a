/*
 * Immutable holder of a source's URL, length and MIME type; toString prints all three, with the
 * two strings in quotes.
 */
package com.tencent.klevin.cache;

public class SourceInfo {

    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{" + "url='" + url + '\'' + ", length=" + length + ", mime='" + mime + '\'' + '}';
    }
}
