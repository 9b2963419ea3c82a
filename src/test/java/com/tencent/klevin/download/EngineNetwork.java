package com.tencent.klevin.download;

import com.tencent.klevin.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The connections of the later APK engine (its requests go through the SDK's HttpClient), seen
 * by the tests: each request's headers are noted, and one transfer can be held after some bytes
 * until its call is cancelled (a slow network, so that a pause lands mid-transfer).
 */
public final class EngineNetwork implements Interceptor {
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile int holdAfter = -1;
    private volatile boolean holding;

    /** Puts the interceptor into the SDK's client (after the SDK init, which sets the client up). */
    public static EngineNetwork install() {
        EngineNetwork network = new EngineNetwork();
        HttpClient.client = HttpClient.client.newBuilder().addInterceptor(network).build();
        return network;
    }

    /** The next transfer stops after some bytes until its call is cancelled. */
    public void holdAfter(int bytes) {
        holding = false;
        holdAfter = bytes;
    }

    public boolean holding() {
        return holding;
    }

    /** The value of a header in each request to a path, in order (null where it was not sent). */
    public List<String> headers(String path, String name) {
        List<String> values = new ArrayList<>();
        for (Request request : requests) {
            if (request.url().encodedPath().equals(path)) {
                values.add(request.header(name));
            }
        }
        return values;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        requests.add(chain.request());
        Response response = chain.proceed(chain.request());
        final int limit = holdAfter;
        final ResponseBody body = response.body();
        if (limit < 0 || body == null) {
            return response;
        }
        holdAfter = -1;
        final Call call = chain.call();
        ForwardingSource held = new ForwardingSource(body.source()) {
            private long delivered;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (delivered >= limit) {
                    holding = true;
                    while (!call.isCanceled()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    throw new IOException("Canceled");
                }
                long read = super.read(sink, Math.min(byteCount, limit - delivered));
                delivered += Math.max(read, 0);
                return read;
            }
        };
        return response.newBuilder()
                .body(ResponseBody.create(body.contentType(), body.contentLength(), Okio.buffer(held)))
                .build();
    }
}
