/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string. post
 * and postForm both funnel into request. postForm URL-encodes a parameter map into a form body and
 * sets the form Content-Type. request writes any body, reads the reply and re-issues itself on a
 * 301.
 */
package com.tencent.tgpa.simple.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static String post(String urlPath, String content, Map<String, String> headers) throws IOException {
        return request("POST", urlPath, content, headers);
    }

    public static String postForm(String urlPath, Map<String, String> params) throws IOException {
        return postForm(urlPath, params,null);
    }

    public static String postForm(String urlPath, Map<String, String> params, Map<String, String> headers) throws IOException {
        // The put below changes a caller-supplied map in place, so the Content-Type header stays
        // in it after the call.
        headers = headers == null? new HashMap<>(): headers;
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuilder paramBuffer = new StringBuilder();
        boolean isPre = true;
        if (params != null) {
            // An ampersand goes before every pair except the first; for example, {a=1, b=x y}
            // gives a=1&b=x+y, in the map's iteration order.
            for (String key: params.keySet()) {
                if (isPre) {
                    isPre = false;
                } else {
                    paramBuffer.append("&");
                }

                String value = params.get(key);
                paramBuffer.append(URLEncoder.encode(key, "UTF-8")).append("=");
                paramBuffer.append(URLEncoder.encode(value, "UTF-8"));
            }
        }

        return post(urlPath, paramBuffer.toString(), headers);
    }

    public static String request(String method, String urlPath, String content, Map<String, String> headers) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting and reading each wait at most 10 seconds before a SocketTimeoutException
        // reaches the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (method != null) {
            conn.setRequestMethod(method);
        }

        if (headers != null) {
            for (String headKey: headers.keySet()) {
                String headValue = headers.get(headKey);
                conn.addRequestProperty(headKey, headValue);
            }
        }

        if (content != null) {
            // doOutput must be set before getOutputStream to send a body; null content sends no
            // body.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes());
            out.flush();
            out.close();
        }

        // For status 400 and above, getInputStream throws an IOException, so error replies reach
        // the caller as exceptions.
        InputStream inStream = conn.getInputStream();
        String strRet = readStream(inStream);
        inStream.close();
        // On a 301, the same method, body and headers are sent again to the Location URL, and this
        // recurses for each further 301.
        if (conn.getResponseCode() == 301) {
            return request(method, conn.getHeaderField("Location"), content, headers);
        }
        return strRet;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        int mark = -1;
        byte[] buf = new byte[4096];
        while ((mark = inputStream.read(buf)) != -1) {
            sb.append(new String(buf, 0, mark));
        }
        return sb.toString();
    }
}
