/*
 * Sends one encoded log report request to the log service and turns the reply into callback calls.
 * The request body is the protobuf encoding of the given message, the host depends on the SDK's
 * test flag, and the reply is decoded as the matching response type.
 */
package com.tencent.klevin.logreport;

import android.util.Log;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.network.DefaultNetworkClient;
import com.tencent.klevin.network.ResponseCallback;
import com.tencent.klevin.network.http.DefaultRequest;
import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;
import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.utils.ServerUrl;

public class LogUploader {
    public static void upload(Logreport.SDKReportLogCgiReq msg, UploadCallback callback) {
        StringBuilder builder = new StringBuilder();
        String host = "https://api.adservice.example/";
        if (KlevinManager2.getInstance().getConfig().isTestEnv()) {
            host = "https://test.api.adservice.example/";
        }
        builder.append(host).append("api/v1/sdk/log_report");
        String url = ServerUrl.of(builder.toString());

        DefaultRequest request = new DefaultRequest(url, 2, MessageNano.toByteArray(msg));
        DefaultNetworkClient.getInstance().submit(request, 3, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    // A failed read or decode lands in the catch below and is reported as code -1.
                    Logreport.SDKReportLogCgiResponse cgiRsp = Logreport.SDKReportLogCgiResponse.parseFrom(response.readBytes());
                    if (cgiRsp == null) {
                        Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader code: " + response.getStatusCode());
                        if (callback != null) {
                            callback.onError(-2, "response body is null");
                        }
                        return;
                    }
                    // A nonzero server code is only logged; neither callback method runs, so the
                    // caller gets no signal for it.
                    if (cgiRsp.code != 0) {
                        Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader code: " + cgiRsp.code);
                        return;
                    }
                    if (callback != null) {
                        // Passes the server's log level, batch size and interval through
                        // unchanged, including the -2 and -1 keep-current values the caller checks
                        // for.
                        callback.onResponse(cgiRsp.logLevel, cgiRsp.uploadNum, cgiRsp.intervalTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, e.toString());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(-1, e.toString());
                }
            }
        });
    }

    /**
     * Codes passed to onError are -1 for transport, read or decode failures and -2 for a null
     * decoded response.
     */
    public interface UploadCallback {
        // 后台下发的日志等级、上报条数和上报间隔
        void onResponse(int logLevel, int uploadNum, int intervalTime);
        // 上报失败，返回错误码和信息
        void onError(int code, String msg);
    }
}
