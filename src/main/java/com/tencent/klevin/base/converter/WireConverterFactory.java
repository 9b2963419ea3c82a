/*
 * Retrofit converter factory that handles only Wire protobuf Message classes, in both directions.
 * For each type it checks that the type is a plain Class extending Message, then fetches the Wire
 * ProtoAdapter for it and wraps that adapter in the matching body converter. Any other type gets
 * null, so Retrofit moves on to the next registered factory.
 */
package com.tencent.klevin.base.converter;

import androidx.annotation.Nullable;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class WireConverterFactory extends Converter.Factory {
    public static WireConverterFactory create() {
        return new WireConverterFactory();
    }

    @SuppressWarnings("unchecked") // Response and Request body converters for Message types.
    @Nullable @Override 
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Parameterized types such as List<Foo> are not Class instances, so they are declined
        // here.
        if (!(type instanceof Class<?>)) {
            return null;
        }

        Class<?> c = (Class<?>) type;
        if (!Message.class.isAssignableFrom(c)) {
            return null;
        }

        ProtoAdapter adapter = ProtoAdapter.get((Class<? extends Message>) c);
        return new WireResponseBodyConverter(adapter);
    }

    @SuppressWarnings("unchecked") // Response and Request body converters for Message types.
    @Nullable @Override 
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class<?>)) {
            return null;
        }

        Class<?> c = (Class<?>) type;
        if (!Message.class.isAssignableFrom(c)) {
            return null;
        }

        // This side runs the same checks as the response side, so a given type converts both ways
        // or not at all.
        ProtoAdapter adapter = ProtoAdapter.get((Class<? extends Message>) c);
        return new WireRequestBodyConverter(adapter);
    }
}
