/*
 * Decodes a response body stream straight into a Wire message with its adapter.
 */
package com.tencent.klevin.base.converter;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class WireResponseBodyConverter<T extends Message<T, ?>> implements Converter<ResponseBody, T> {
    public final ProtoAdapter<T> adapter;

    public WireResponseBodyConverter(ProtoAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override 
    public T convert(ResponseBody value) throws IOException {
        try {
            return adapter.decode(value.source());
        } finally {
            value.close();
        }
    }
}
