/*
 * Null-tolerant emptiness checks and file-name extraction from URLs.
 */
package com.tencent.klevin.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The last path segment of a URL without its query, e.g. ".../app.apk?x=1" gives "app.apk".
     */
    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // The query is cut after the last segment is taken; a URL ending in a slash gives an empty
        // name.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name;
    }
}
