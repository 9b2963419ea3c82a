/*
 * What the network client needs from a request: method, timeouts, body, final URL, headers, retry
 * flag and a Response factory.
 */
package com.tencent.klevin.network.http;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * http请求
 */
public interface Request {

    int getMethod();

    int getConnectTimeout();

    int getReadTimeout();

    byte[] getBody();

    String buildUrl();

    Map<String, String> getHeaders();

    Response createResponse(HttpURLConnection connection);

    boolean isRetryEnabled();

}
