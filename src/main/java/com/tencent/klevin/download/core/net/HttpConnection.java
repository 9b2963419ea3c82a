/*
 * Implements Connection on top of OkHttp. Setters accumulate a URL, method, body and header map,
 * and execute turns them into one Request. It runs that Request synchronously through the shared
 * HttpClient and wraps the result in ResponseImpl. The Call is kept in a field so cancel can abort
 * it.
 */
package com.tencent.klevin.download.core.net;

import android.text.TextUtils;

import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.http.HttpClient;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HttpConnection implements Connection {

    private final Map<String, String> headers = new HashMap<>();
    private String url;
    private String method = "GET";
    private String body;
    private Call call;

    /**
     * Copies OkHttp's header multimap at construction; toMultimap lowercases header names, which
     * is why getHeader lowercases the requested key.
     */
    private static class ResponseImpl implements Response {

        private final okhttp3.Response response;
        private final String url;
        private final Map<String, List<String>> headers =
                new HashMap<>();

        ResponseImpl(String url, okhttp3.Response resp) {
            this.url = url;
            this.response = resp;
            headers.putAll(this.response.headers().toMultimap());
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (response.body() != null) {
                return response.body().byteStream();
            } else {
                throw new IOException("body is empty");
            }
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        @Override
        public String getHeader(String key) {
            // Returns only the first value of a repeated header, or null when it is absent; the
            // key must be non-null.
            List<String> values = headers.get(key.toLowerCase());
            if (values != null && !values.isEmpty()) {
                return values.get(0);
            }
            return null;
        }

        @Override
        public String getRedirectUrl() {
            return StringUtils.resolveUrl(url, getHeader("Location"));
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void addHeader(String key, String value) {
        // Null or empty keys and values are silently dropped, and a later put for the same key
        // replaces the earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    @Override
    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public void setCookie(String cookie) {
        // An empty cookie leaves any existing Cookie header in place rather than clearing it.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
    }

    @Override
    public String getCookie() {
        return headers.get("Cookie");
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
    }

    @Override
    public void setConnectTimeout(int timeOut) {

    }

    @Override
    public void setReadTimeout(int timeout) {

    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a copy, so changes by the caller do not reach the request.
        return new HashMap<>(headers);
    }

    @Override
    public void setMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setRange(String range) {

    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public Response execute() throws IOException {
        Request.Builder builder = new Request.Builder();
        // The URL must be set first, and Headers.of throws if any header name or value contains
        // characters OkHttp rejects.
        builder.url(url).headers(Headers.of(headers));
        // Matching is exact and case-sensitive. Only POST sends a body, and a null body goes out
        // empty with no media type. HEAD issues a head request, and anything else, including
        // lowercase post, falls back to GET.
        if ("POST".equals(method)) {
            builder.post(RequestBody.create(null, body == null ? "" : body));
        } else {
            if ("HEAD".equals(method)) {
                builder.head();
            } else {
                builder.get();
            }
        }
        // Each execute replaces the stored Call, so cancel reaches only the latest request.
        call = HttpClient.newCall(builder.build());
        return new ResponseImpl(url, call.execute());
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
