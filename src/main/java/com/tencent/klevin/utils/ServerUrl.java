/*
 * Rewrites a URL's origin when the override property is set and returns the URL unchanged
 * otherwise.
 */
package com.tencent.klevin.utils;

/**
 * The one server setting: where the system property {@code klevin.server} is set (e.g.
 * {@code http://127.0.0.1:8765}), it replaces the scheme and host of every server URL the SDK builds.
 */
public class ServerUrl {

    public static String of(String url) {
        String server = System.getProperty("klevin.server");
        int host = url.indexOf("://");
        if (server == null || server.isEmpty() || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
