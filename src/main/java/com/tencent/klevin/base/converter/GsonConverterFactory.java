/*
 * A Retrofit converter factory that answers every response type with a Gson-based body converter
 * over one shared Gson instance.
 */
package com.tencent.klevin.base.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads JSON responses through GsonResponseBodyConverter. Added after WireConverterFactory, so it
 * gets only the types that are not Wire messages (ResponseBody stays with Retrofit's own).
 */
public class GsonConverterFactory extends Converter.Factory {
    /**
     * This single instance is passed to every converter the factory creates.
     */
    public final Gson gson;

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Never returns null, so any converter factory registered after this one never sees
        // response bodies.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
