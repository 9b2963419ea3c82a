/*
 * Gives the extra request headers for a video's url.
 */
package com.tencent.klevin.base.cache.headers;

import java.util.Map;

/**
 * Extra request headers for the requests of a url's video.
 */
public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
