/*
 * Fetches a URL on OkHttp's worker threads and reports to the callback: onStart first, then one of
 * onFailure, onSuccess or onFromCache. The client is built lazily from the shared HttpClient with
 * a disk cache under the SDK cache root, so the first download needs SdkEnvironment set up. All
 * callbacks except onStart run on OkHttp threads, not on the caller's thread.
 */
package com.tencent.klevin.webtemplate;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads text resources (web templates) asynchronously through the SDK's HTTP client with an
 * HTTP cache: an answer the cache serves, itself or after the server confirmed it unchanged, is
 * handed on as coming from the cache.
 */
public class ResourceDownloader {

    /**
     * Five megabytes of disk for the HTTP cache; OkHttp evicts older entries past this size.
     */
    private static final long CACHE_SIZE = 5L * 1024 * 1024;

    private OkHttpClient client;

    public interface DownloadCallback {
        /**
         * The type asked for in the Accept header.
         */
        String getMimeType();

        void onStart();

        void onFailure(int errorCode, String errMsg, String extraMsg);

        void onSuccess(DownloadResult result);

        void onFromCache(DownloadResult result);
    }

    /**
     * Synchronized so that concurrent first calls build only one client and one Cache on the
     * directory.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            File dir = new File(SdkEnvironment.getInstance().getCacheRootDir(), "web");
            // newBuilder keeps the base client's pool and settings and adds only the cache.
            client = HttpClient.client.newBuilder().cache(new Cache(dir, CACHE_SIZE)).build();
        }
        return client;
    }

    /**
     * @param tag not used
     */
    public void download(final String url, Object tag, final DownloadCallback callback) {
        // onStart runs on the caller's thread, before the request is even built.
        callback.onStart();
        Request request;
        try {
            // An unparseable URL makes OkHttp's builder throw IllegalArgumentException; that
            // failure carries the URL as its extra message.
            request = new Request.Builder().url(url).header("Accept", callback.getMimeType()).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(-1, e.toString(), url);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures carry no extra message.
                callback.onFailure(-1, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx code or a missing body goes out as the HTTP code and message.
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(response.code(), response.message(), null);
                        return;
                    }
                    // Reads the whole body into memory and decodes it as UTF-8, whatever charset
                    // the server declares.
                    byte[] bytes = response.body().bytes();
                    String content = new String(bytes, StandardCharsets.UTF_8);
                    DownloadResult result = new DownloadResult(url, content, Md5Utils.md5(content), bytes.length);
                    Response network = response.networkResponse();
                    // A response served from the cache alone has no network response; a
                    // conditional hit has a 304 network answer merged with the cached body. Both
                    // count as from cache, while a fresh 200 over the network counts as success.
                    if (response.cacheResponse() != null && (network == null || network.code() == 304)) {
                        callback.onFromCache(result);
                    } else {
                        callback.onSuccess(result);
                    }
                } catch (IOException e) {
                    callback.onFailure(-1, e.toString(), null);
                } finally {
                    // Closing releases the connection even on the failure path where the body was
                    // never read.
                    response.close();
                }
            }
        });
    }
}
