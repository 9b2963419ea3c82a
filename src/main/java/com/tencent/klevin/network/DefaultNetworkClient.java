/*
 * Runs HTTP requests on a background priority pool through one process-wide instance. Each submit
 * wraps the request and callback in a RequestTask inside a PriorityFutureTask, queues it and
 * returns the future. The task opens an HttpURLConnection, applies headers and timeouts, writes
 * the body for method 2, follows redirects and has the request build the Response. It then reports
 * to the callback or through the future.
 */
package com.tencent.klevin.network;

import android.util.Log;

import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;
import com.tencent.klevin.download.util.HttpUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DefaultNetworkClient implements NetworkClient {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final NetworkClient instance = new DefaultNetworkClient();
    private final ExecutorService executor;
    private final ExecutorService secondaryExecutor;

    private DefaultNetworkClient() {
        this.executor = ThreadPoolUtil.createPriorityPool();
        this.secondaryExecutor = ThreadPoolUtil.createPriorityPool();
    }

    public static NetworkClient getInstance() {
        return instance;
    }


    @Override
    public Future<Response> submit(Request request, ResponseCallback callback) {
        // Uses priority 2 when the caller gives none.
        return submit(request, 2, callback);
    }

    @Override
    public Future<Response> submit(Request request, int priorityHigh, ResponseCallback callback) {
        return submitTo(request, priorityHigh, callback, executor);
    }

    public Future<Response> submitTo(Request request, int priority, ResponseCallback callback, Executor executor) {
        // A null executor only logs and returns a null future instead of throwing, so callers of
        // submitTo must check the result.
        if (executor == null) {
            Log.e("KLEVINSDK_NetworkClient", "Submit failed for no executor");
            return null;
        }
        PriorityFutureTask<Response> future = new PriorityFutureTask<>(new RequestTask(request, callback), priority);
        executor.execute(future);
        return future;
    }

    private static class RequestTask implements Callable<Response> {
        final Request request;
        final ResponseCallback callback;

        public RequestTask(Request req, ResponseCallback cb) {
            this.request = req;
            this.callback = cb;
        }

        private Response sendRequest(boolean fromInternalQueue) throws IOException {
            // openConnection does not connect yet, so headers, timeouts and output mode can still
            // be set before any network traffic.
            HttpURLConnection conn = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
            applyHeaders(conn);
            // 2 is POST
            if (request.getMethod() == 2) {
                conn.setDoOutput(true);
                // A chunk length of 0 picks the default chunk size, so the body is streamed
                // without a Content-Length header.
                conn.setChunkedStreamingMode(0);
                BufferedOutputStream out = null;
                try {
                    byte[] body = request.getBody();
                    if (body != null && body.length > 0) {
                        out = new BufferedOutputStream(conn.getOutputStream());
                        out.write(body);
                        out.flush();
                        out.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failure while writing the body returns null instead of throwing, so call
                    // passes a null response to onResponse rather than calling onError.
                    return null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // followRedirects gets a limit of 5 and the request headers; the request then builds
            // the Response from the returned connection, so each request type picks its Response
            // class.
            HttpURLConnection finalConnection = HttpUtils.followRedirects(conn, 5, request.getHeaders());
            return request.createResponse(finalConnection);
        }

        private void applyHeaders(HttpURLConnection conn) {
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            String ua = "GDTADNetClient-[" + System.getProperty("http.agent") + "]";
            // Set after the request headers are copied, so it replaces any User-Agent the request
            // carried.
            conn.setRequestProperty("User-Agent", ua);

            // Timeouts of 0 or less fall back to 30000 ms (30 s); a request with connectTimeout
            // 5000 keeps 5000.
            if (request.getConnectTimeout() > 0) {
                conn.setConnectTimeout(request.getConnectTimeout());
            } else {
                conn.setConnectTimeout(30000);
            }

            if (request.getReadTimeout() > 0) {
                conn.setReadTimeout(request.getReadTimeout());
            } else {
                conn.setReadTimeout(30000);
            }
        }

        @Override
        public Response call() throws IOException {
            Response response = null;
            try {
                if (callback != null) {
                    response = sendRequest(true);
                } else {
                    response = sendRequest(false);
                }
            } catch (Exception e) {
                if (callback != null) {
                    Log.e("KLEVINSDK_NetworkClient", e.toString());
                    callback.onError(e);
                    return null;
                } else {
                    throw e;
                }
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onResponse(request, response);
                }
                if (request.isRetryEnabled() && response != null) {
                    response.close();
                }
                throw e;
            }
            // The callback runs before the close below, so it can still read the body while the
            // connection is open.
            if (callback != null) {
                callback.onResponse(request, response);
            }
            if (request.isRetryEnabled() && response != null) {
                response.close();
            }
            return response;
        }
    }

}
