/*
 * Transport-neutral HTTP contract: a request is configured through its setters, execute sends it
 * and returns an HttpResponse exposing status, body stream, headers and a resolved redirect
 * target, and disconnect releases the underlying connection.
 */
package com.tencent.klevin.download.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpRequest {
    void setUrl(String url);

    void addHeader(String name, String value);

    void removeHeader(String name);

    Map<String, String> getRequestHeaders();

    void setCookie(String cookie);

    String getCookie();

    void setReferer(String referer);

    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);

    void setMethod(String method);

    void setBody(String body);

    HttpResponse execute();

    void disconnect();

    interface HttpResponse {
        int getStatusCode();

        InputStream getInputStream();

        Map<String, List<String>> getHeaders();

        String getHeader(String header);

        String getRedirectUrl();
    }
}
