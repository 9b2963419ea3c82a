/*
 * Holds the parts of an HTTP request and turns them into the final URL. One constructor copies a
 * raw body; the other form-encodes a map into the body for method 2. Headers and query parameters
 * live in private maps exposed only as read-only views, and subclasses supply createResponse.
 */
package com.tencent.klevin.network.http;

import android.net.Uri;

import com.tencent.klevin.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements Request {
    private String url;
    private int method;
    private byte[] body;
    private int connectTimeout;
    private int readTimeout;
    /**
     * Initialized at declaration, before any constructor body runs, which is why the params
     * constructor can call addHeader.
     */
    private Map<String, String> headers = new HashMap<>();
    private boolean retryEnabled = true;
    private Map<String, String> queryParams = new HashMap<>();
    /**
     * The view is live: later addHeader calls show through getHeaders, while callers cannot modify
     * it.
     */
    private Map<String, String> headersView = Collections.unmodifiableMap(headers);
    private Map<String, String> queryParamsView = Collections.unmodifiableMap(queryParams);

    public BaseRequest(String url, int method, byte[] body) {
        this.url = url;
        this.method = method;
        if (body == null) {
            this.body = null;
        } else {
            // Cloned so later changes to the caller's array do not alter what is sent.
            this.body = body.clone();
        }
    }

    public BaseRequest(String url, Map<String, String> params, int method) {
        this.url = url;
        this.method = method;
        // POST: send params as a form-encoded body
        if (2 == method) {
            StringBuilder text = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: {"q":"a b"} becomes "q=a+b"; several pairs are joined with "&" in
                    // the map's iteration order.
                    String key = URLEncoder.encode(entry.getKey(), "utf-8");
                    String value = URLEncoder.encode(entry.getValue(), "utf-8");
                    if (text.length() > 0) {
                        text.append("&");
                    }
                    text.append(key).append("=").append(value);
                }
                // An empty map leaves no body and no Content-Type header.
                if (text.length() > 0) {
                    this.body = text.toString().getBytes("utf-8");
                    addHeader("Content-Type", "application/x-www-form-urlencoded");
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headersView;
    }

    public Map<String, String> getQueryParams() {
        return queryParamsView;
    }

    public void addHeader(String name, String value) {
        // Null or empty names or values are dropped silently; a repeated name replaces the earlier
        // value.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) {
            return;
        }
        headers.put(name, value);
    }

    @Override
    public String buildUrl() {
        if (getQueryParams().isEmpty()) {
            return getUrl();
        }
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (Map.Entry<String, String> entry : getQueryParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public boolean isRetryEnabled() {
        return retryEnabled;
    }

}
