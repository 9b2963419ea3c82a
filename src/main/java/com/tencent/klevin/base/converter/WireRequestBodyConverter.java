/*
 * Encodes a Wire message into an in-memory buffer with its adapter and sends the bytes as an
 * application/x-protobuf request body.
 */
package com.tencent.klevin.base.converter;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class WireRequestBodyConverter<T extends Message<T, ?>> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-protobuf");

    public final ProtoAdapter<T> adapter;

    public WireRequestBodyConverter(ProtoAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        adapter.encode(buffer, value);
        // snapshot turns the whole encoded buffer into an immutable ByteString, the form
        // RequestBody.create takes here.
        return RequestBody.create(MEDIA_TYPE, buffer.snapshot());
    }
}
