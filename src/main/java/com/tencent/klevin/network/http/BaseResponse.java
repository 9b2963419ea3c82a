/*
 * Wraps an HttpURLConnection as a Response, reading the status code once at construction and the
 * body on demand. readBytes drains the stream only for status 200, decodeText turns those bytes
 * into text using the Content-Type charset or a fallback, and close disconnects.
 */
package com.tencent.klevin.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import okhttp3.MediaType;

public abstract class BaseResponse implements Response {
    private final HttpURLConnection connection;

    private int statusCode = 0;

    public BaseResponse(HttpURLConnection connection) {
        if (connection != null) {
            this.connection = connection;
            try {
                // getResponseCode sends the request if needed and waits for the status line; an
                // IOException here becomes an AssertionError, which is an Error rather than an
                // Exception.
                this.statusCode = this.connection.getResponseCode();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        } else {
            throw new AssertionError("AbstractResponse parameter is null");
        }
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    @Override
    public byte[] readBytes() throws IOException {
        // Any status other than 200, even 204, yields null.
        if (200 != getStatusCode()) {
            return null;
        }
        InputStream in = getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            baos.write(buf, 0, len);
        }
        in.close();
        return baos.toByteArray();
    }

    public String decodeText(String defaultCharset) throws IOException {
        byte[] bytes = readBytes();
        // A non-200 null stays null, and an empty body becomes "" without consulting the charset.
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return "";
        }
        String cs = null;
        try {
            // The charset parameter of Content-Type is used as the charset name; without one, or
            // with one the JVM lacks, the default is used.
            Charset charset = MediaType.parse(connection.getContentType()).charset();
            cs = charset != null ? charset.name() : null;
        } catch (Throwable e) {
            // Ignore
        }
        if (cs == null) {
            cs = defaultCharset;
        }
        // Example: "text/html; charset=GBK" decodes as GBK, while "application/json" uses the
        // fallback; an unknown fallback name throws UnsupportedEncodingException.
        return new String(bytes, cs);
    }

    @Override
    public String readText() throws IOException {
        return decodeText("UTF-8");
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

}
