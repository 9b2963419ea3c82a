/*
 * Lets a bad or unreadable response travel through Retrofit's failure path with its text attached.
 */
package com.tencent.klevin.base.retrofit;

import java.io.IOException;

/**
 * A response the server answered with an error or that could not be read. An IOException, so
 * Retrofit hands it to the callback's onFailure; body is the raw text received.
 */
public class HttpError extends IOException {
    /**
     * May be shown or logged to explain the failure.
     */
    public final String body;

    public HttpError(String message, String body) {
        super(message);
        this.body = body;
    }
}
