/*
 * Turns a JSON response body into a typed result. It first reads the ret_code and err_msg envelope
 * and throws HttpError on any nonzero code. A Tip target gets only the envelope; every other type
 * is parsed from the full text by Gson.
 */
package com.tencent.klevin.base.converter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.tencent.klevin.base.okhttp.Tip;
import com.tencent.klevin.base.retrofit.BaseGsonConverter;
import com.tencent.klevin.base.retrofit.HttpError;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonResponseBodyConverter<T> extends BaseGsonConverter<T> {
    public final Gson gson;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        // The raw class is computed once so convert can match Tip by identity.
        super(type, $Gson$Types.getRawType(type));
        this.gson = gson;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        // The body is read into one string because both JSONObject and Gson parse the same text.
        final String data = value.string();
        try {
            JSONObject obj = new JSONObject(data);
            // A missing key throws JSONException, which becomes the parse-error HttpError below;
            // every HttpError carries the raw body.
            int code = obj.getInt("ret_code");
            String errorMsg = obj.getString("err_msg");
            if (code != 0) {
                throw new HttpError(errorMsg, data);
            }
            // Code is always 0 here, so a Tip means success with the server's message.
            if (Tip.class == rawType) {
                return (T) new Tip(code, errorMsg);
            }
            T t = gson.fromJson(data, type);
            if (t != null) {
                return t;
            }
            throw new HttpError("数据异常", data);
        } catch (JSONException e) {
            throw new HttpError("解析异常", data);
        }
    }
}
