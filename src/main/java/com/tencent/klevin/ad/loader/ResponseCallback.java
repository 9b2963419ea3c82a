/*
 * Receives the OkHttp result of one ad request and forwards it to its BaseAdLoader: it measures
 * elapsedTime, parses the protobuf body, stores any ticket and routes each outcome to the matching
 * handle* method. Both paths skip a cancelled call and remove the loader's pending timer.
 */
package com.tencent.klevin.ad.loader;

import android.text.TextUtils;

import com.tencent.klevin.base.log.ARMLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DeviceInfoUtils;

import java.io.IOException;
import java.io.InterruptedIOException;

class ResponseCallback implements Callback {

    final BaseAdLoader loader;

    ResponseCallback(BaseAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A call cancelled by the load timeout has had its one outcome (onTimeOut).
        if (call.isCanceled()) {
            return;
        }
        loader.elapsedTime = (int) (System.currentTimeMillis() - loader.requestTime);
        try {
            ARMLog.d("KLEVINSDK_adLoad", "接收到广告请求, code=" + response.code());
            byte[] body = null;
            if (response.body() != null) {
                body = response.body().bytes();
            }
            if (body == null) {
                loader.handleNullResponse();
                return;
            }
            Sspservice.SspResponseComp comp = Sspservice.SspResponseComp.parseFrom(body);
            ARMLog.e("KLEVINSDK_adLoad", "ticket received: " + !TextUtils.isEmpty(comp.ticket));
            // A stored ticket makes later buildSspRequest calls send sdkTicket with a merged
            // device.
            if (comp != null && !TextUtils.isEmpty(comp.ticket)) {
                DeviceInfoUtils.setClientId(comp.ticket);
            }
            loader.handleResponse(comp);
        } catch (InterruptedIOException e) {
            loader.handleInterrupted(e);
        } catch (Exception e) {
            loader.handleParseException(e);
        } finally {
            // Runs on every path, including the early return for a missing body.
            loader.handler.removeCallbacksAndMessages(loader.adRequest);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            return;
        }
        loader.elapsedTime = (int) (System.currentTimeMillis() - loader.requestTime);
        loader.handler.removeCallbacksAndMessages(loader.adRequest);
        loader.handleRequestException(e);
    }


}
