package com.tencent.klevin.download.core.net;

import android.text.TextUtils;

import com.tencent.klevin.download.core.util.UrlUtils;
import com.tencent.klevin.e.e.a0;
import com.tencent.klevin.e.e.c0;
import com.tencent.klevin.e.e.e;
import com.tencent.klevin.e.e.r;
import com.tencent.klevin.e.e.w;
import com.tencent.klevin.e.e.z;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request per execute call; cancel acts on the most recent call.
 */
final class HttpConnection implements Connection {

    private final Map<String, String> headers = new HashMap<>();
    private String url;
    private String method = "GET";
    private e call;

    private static class ResponseImpl implements Response {

        private final c0 response;
        private final String url;
        /**
         * Filled from the response; getHeader looks up keys in lower case, so entries must be
         * stored under lower-case names.
         */
        private final Map<String, List<String>> headers =
                new HashMap<>();

        ResponseImpl(String url, c0 resp) {
            this.url = url;
            this.response = resp;
            headers.putAll(this.response.q().d());
        }

        @Override
        public int getStatusCode() {
            return response.o();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // A missing body is raised as an IOException rather than returned as null.
            if (response.l() != null) {
                return response.l().l();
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
            List<String> values = headers.get(key.toLowerCase());
            if (values != null && !values.isEmpty()) {
                return values.get(0);
            }
            return null;
        }

        @Override
        public String getRedirectUrl() {
            // Resolves a relative Location value against the request URL.
            return UrlUtils.resolveUrl(url, getHeader("Location"));
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void addHeader(String key, String value) {
        // Empty keys or values are ignored, so this call never clears a header; use removeHeader
        // for that.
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
        // Returns a copy; changing it does not change the request headers.
        return new HashMap<>(headers);
    }

    @Override
    public void setMethod(String method) {
        // An empty method is ignored, so the default GET is kept.
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setRange(String range) {

    }

    @Override
    public Response execute() {
        z.a builder = new z.a();
        builder.b(url).a(r.a(headers));
        // Only the exact upper-case strings POST and HEAD are checked; any other value takes the
        // last branch.
        if ("POST".equals(method)) {
            builder.a((a0) null);
        } else {
            if ("HEAD".equals(method)) {
                builder.c();
            } else {
                builder.b();
            }
        }
        call = w.a(builder.a());
        // Runs synchronously and blocks until a response arrives.
        return new ResponseImpl(url, call.m());
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
