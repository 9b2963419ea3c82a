/*
 * Applies custom headers to an HttpURLConnection and follows 301, 302 and 303 redirects by hand.
 * On each redirect, followRedirects disconnects, opens a new connection to the Location resolved
 * against the current URL, copies the old timeouts and reapplies the headers through
 * setRequestHeaders. It returns the first non-redirect connection, already connected, or throws
 * IOException once maxRedirects hops are used.
 */
package com.tencent.klevin.download.util;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

    public static void setRequestHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (connection == null) {
            return;
        }
        if (headers != null && !headers.isEmpty()) {
            try {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String headerKey = key;
                    // Null or empty keys are skipped; each value is set exactly as stored in the
                    // map.
                    if(!TextUtils.isEmpty(headerKey)) {
                        String value = headers.get(headerKey);
                        connection.setRequestProperty(headerKey, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static HttpURLConnection followRedirects(HttpURLConnection oldConnection, int maxRedirects, Map<String, String> headers) throws IOException {
        if (oldConnection == null) {
            return null;
        }
        HttpURLConnection newUrlConnection;

        int redirect = 0;
        // 读取上一个请求创建时设置的参数
        int connectTimeout = oldConnection.getConnectTimeout();
        int readTimeout = oldConnection.getReadTimeout();
        HttpURLConnection connection = oldConnection;
        // With maxRedirects of 0 the loop never runs, and the check below throws at once without
        // connecting.
        for (; redirect < maxRedirects; redirect++) {
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String location = connection.getHeaderField("location");
                connection.disconnect();
                // A relative Location such as a bare path is resolved against the current URL, so
                // it keeps that URL's scheme and host.
                newUrlConnection = (HttpURLConnection) new URL(connection.getURL(), location).openConnection();
                // A freshly opened connection has default timeouts, so the original ones are
                // copied over.
                newUrlConnection.setConnectTimeout(connectTimeout);
                newUrlConnection.setReadTimeout(readTimeout);
                connection = newUrlConnection;
                // Headers must be in place before the next pass calls connect at the top of the
                // loop.
                setRequestHeaders(newUrlConnection, headers);
            } else {
                break;
            }
        }

        // Leaving through break keeps redirect below maxRedirects. With a limit of 3, two
        // redirects followed by a 200 return the third connection. Three redirects in a row push
        // redirect to 3 and throw, even if the fourth target would not redirect.
        if (redirect != maxRedirects) {
            return connection;
        } else {
            throw new IOException("HttpURLConnection exceed max redirect " + maxRedirects + " " + connection.getURL());
        }
    }
}
