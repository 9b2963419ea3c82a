/*
 * Sends one protobuf log-report request to the log endpoint through the shared HTTP client and
 * turns the outcome into a small callback. upload picks the test or production base address from
 * the SDK config, serializes the request as the POST body, lowers the request's priority and
 * enqueues it. The caller never blocks, and the callback runs on whichever thread the HTTP client
 * uses to deliver results. A parsed response with code 0 passes the server's log level, batch size
 * and interval to onSuccess. Transport and processing exceptions go to onError as -1, and a
 * missing body goes to onError as -3.
 */
package com.tencent.klevin.report.log;

import android.util.Log;

import com.tencent.klevin.SdkEnvironment;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.tencent.klevin.http.RequestPriority;
import com.tencent.klevin.http.HttpClient;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import java.io.IOException;
import com.tencent.klevin.utils.ServerUrl;

public class FullLinkLogUploader {

    private static final String TAG = "KLEVINSDK_FullLink";

    /**
     * onSuccess carries the server's tuning values, which LogReporter applies to its level
     * threshold, the cache batch size and its flush interval.
     */
    public interface UploadCallback {
        void onSuccess(int logLevel, int uploadNum, int intervalTime);
        void onError(int code, String msg);
    }

    /**
     * callback may be null, and every invocation is guarded. Exceptions thrown while building or
     * enqueuing the request are only logged, so the callback is not called in that case.
     */
    public static void upload(Logreport.SDKReportLogCgiReqComp request, final UploadCallback callback) {
        try {
            String url;
            if (SdkEnvironment.getInstance().getConfig().isTestEnv()) {
                url = "https://test.log-api.example/";
            } else {
                url = "https://log-api.example/";
            }
            String uploadUrl = ServerUrl.of(url + "api/v1/sdk/log_report_comp");

            // The body is the nano protobuf encoding of the request, sent as
            // application/x-protobuf.
            Request httpRequest = new Request.Builder().url(uploadUrl)
                    .post(RequestBody.create(MediaType.parse("application/x-protobuf"),
                    MessageNano.toByteArray(request))).build();
            // Applies priority -5 to the request before it is enqueued.
            RequestPriority.setPriority(httpRequest, -5);
            HttpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network-level failure is reported as code -1 with the exception's text.
                    if (callback != null) {
                        callback.onError(-1, e.toString());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Exceptions from reading the body or parsing the protobuf are caught below
                    // and reported as -1.
                    try {
                        byte[] responseData = null;
                        if (response != null && response.body() != null) {
                            responseData = response.body().bytes();
                        }

                        // A null response or a response without a body is reported as -3.
                        if (responseData == null) {
                            Log.e(TAG, "FullLinkLogUploader respData is null");
                            if (callback != null) {
                                callback.onError(-3, "response data is null");
                            }
                            return;
                        }

                        Logreport.SDKReportLogCgiResponseComp respData;
                        respData = Logreport.SDKReportLogCgiResponseComp.parseFrom(responseData);
                        if (respData == null) {
                            Log.e(TAG, "FullLinkLogUploader code: " + response.code());
                            if (callback != null) {
                                callback.onError(-2, "response body is null");
                            }
                            return;
                        } else if (respData.code != 0) {
                            Log.e(TAG, "FullLinkLogUploader code: " + respData.code);
                            return;
                        }

                        // Only a response code of 0 reaches here. The three values are passed on
                        // unchanged, and LogReporter treats level -2 and batch size or interval -1
                        // as "keep the current setting".
                        if (callback != null) {
                            callback.onSuccess(respData.logLevel,
                                    respData.uploadNum, respData.intervalTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(-1, e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "FullLinkLogUploader exception:" + e.getMessage());
        } catch (InternalError e) {
            Log.e(TAG, "FullLinkLogUploader error:" + e.getMessage());
        }
    }

}
