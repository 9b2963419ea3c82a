/*
 * Implements HttpRequest on HttpURLConnection. Setters only store values. execute opens the
 * connection, applies headers, timeouts and method, writes a POST body if there is one, and wraps
 * the connection in HttpUrlResponse, whose constructor reads the status and headers. The
 * connection stays in a field so disconnect can close it, and failures in execute and
 * getInputStream leave as the original throwable through rethrow, unchecked to the compiler.
 */
package com.tencent.klevin.download.network;

import android.annotation.TargetApi;
import android.text.TextUtils;

import com.tencent.klevin.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HttpUrlRequest implements HttpRequest {
    /**
     * Headers keyed by exact name; cookie and referer are stored here too, so
     * removeHeader("Cookie") also clears the cookie and a later addHeader with the same name
     * overwrites it.
     */
    private final Map<String, String> headers = new HashMap();
    private int connectTimeout = -1;
    private int readTimeout = -1;
    private String url;
    private String method = "GET";
    private String body;
    /**
     * Set by execute and read by disconnect; it stays null until execute runs, so disconnect
     * before then does nothing.
     */
    private HttpURLConnection connection;

    public void setUrl(String str) {
        this.url = str;
    }

    @Override
    public void addHeader(String name, String value) {
        // Null or empty names or values are dropped silently, so this cannot blank out an existing
        // header; removeHeader does that.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            this.headers.put(name, value);
        }
    }

    @Override
    public void removeHeader(String name) {
        this.headers.remove(name);
    }

    @Override
    public void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            this.headers.put("Cookie", cookie);
        }
    }

    @Override
    public String getCookie() {
        return this.headers.get("Cookie");
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            this.headers.put("Referer", referer);
        }
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Map<String, String> getRequestHeaders() {
        // Returns a copy, so callers editing the map do not change what execute sends.
        return new HashMap(this.headers);
    }

    @Override
    public void setMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public HttpRequest.HttpResponse execute() {
        try {
            this.connection = (HttpURLConnection) new URL(this.url).openConnection();
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // A timeout left at -1 keeps the connection's default.
            if (this.connectTimeout >= 0) {
                connection.setConnectTimeout(this.connectTimeout);
            }
            if (this.readTimeout >= 0) {
                connection.setReadTimeout(this.readTimeout);
            }
            connection.setRequestMethod(this.method);
            // The body is sent only when the method is exactly "POST" and a body was set; for any
            // other method, lower-case "post" included, setBody has no effect.
            if ("POST".equals(this.method) && this.body != null) {
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(this.body.getBytes("UTF-8"));
                output.close();
            }

            // Building the response calls getResponseCode, which sends the request and waits for
            // the status, so network errors surface here.
            return new HttpUrlResponse(this.url, this.connection);
        } catch (Throwable th) {
            // rethrow never returns; the throw only satisfies the compiler, and the caught
            // throwable, checked IOException included, propagates unchanged.
            throw rethrow(th);
        }
    }

    @Override
    public void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, and T is inferred as an unchecked
        // type at the call site, so callers need no throws clause.
        throw (T) thrown;
    }

    private static class HttpUrlResponse implements HttpRequest.HttpResponse {
        private final String url;
        private HttpURLConnection connection;
        private int statusCode;
        /**
         * Header names are lowercased for case-insensitive lookup; names that StringUtils.isEmpty
         * reports as empty, such as the null key HttpURLConnection uses for the status line, are
         * kept as they are.
         */
        private final Map<String, List<String>> headerFields = new HashMap();

        @TargetApi(19)
        HttpUrlResponse(String url, HttpURLConnection con) throws IOException {
            this.url = url;
            this.connection = con;
            this.statusCode = con.getResponseCode();
            for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
                this.headerFields.put(StringUtils.isEmpty(entry.getKey()) ? entry.getKey() : entry.getKey().toLowerCase(),
                        entry.getValue());
            }
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public InputStream getInputStream() {
            try {
                // For error statuses HttpURLConnection throws here instead of returning a stream,
                // and that exception propagates unchecked.
                return this.connection.getInputStream();
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        public Map<String, List<String>> getHeaders() {
            return this.headerFields;
        }

        public String getHeader(String header) {
            // Lowercasing the name matches the stored keys, so lookup ignores case; only the first
            // value is returned, and null when the header is absent or empty.
            List values = (List) this.headerFields.get(header.toLowerCase());
            return values != null && !values.isEmpty() ? (String) values.get(0) : null;
        }

        public String getRedirectUrl() {
            // Resolves the Location header, which may be null, against the request URL using the
            // download util's resolveUrl.
            return com.tencent.klevin.download.util.StringUtils.resolveUrl(this.url, this.getHeader("Location"));
        }
    }
}
