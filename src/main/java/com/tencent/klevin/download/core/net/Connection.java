/*
 * Abstracts one HTTP exchange. Callers set the URL, headers, cookie, referer, method and body,
 * then call execute. The returned Response gives the status, body stream, headers and redirect
 * target, and cancel aborts the exchange.
 */
package com.tencent.klevin.download.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface Connection {

    interface Response {

        int getStatusCode();

        InputStream getInputStream() throws IOException;

        Map<String, List<String>> getHeaders();

        String getHeader(String key);

        String getRedirectUrl();
    }

    void setUrl(String url);

    void addHeader(String key, String value);

    void removeHeader(String key);

    void setCookie(String cookie);

    String getCookie();

    void setReferer(String referer);

    void setConnectTimeout(int timeOut);

    void setReadTimeout(int timeout);

    Map<String, String> getHeaders();

    void setMethod(String method);

    void setRange(String range);

    /**
     * The body a POST sends (empty when none).
     */
    void setBody(String body);

    /**
     * Sends the request built from the settings made so far; failures surface as IOException.
     */
    Response execute() throws IOException;

    void cancel();
}
