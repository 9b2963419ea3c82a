/*
 * The shared base of the JSON body converters; it holds the target type in both generic and raw
 * form.
 */
package com.tencent.klevin.base.retrofit;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * A JSON response converter for the type a Retrofit method returns; rawType is its class, so a
 * converter can answer some classes (Tip) without Gson.
 */
public abstract class BaseGsonConverter<T> implements Converter<ResponseBody, T> {
    /**
     * Keeps generic arguments, such as a List's element type, for Gson.
     */
    protected final Type type;
    protected final Class<?> rawType;

    protected BaseGsonConverter(Type type, Class<?> rawType) {
        this.type = type;
        this.rawType = rawType;
    }
}
