/*
 * Two outcomes: success with no value, and failure with its exception.
 */
package com.tencent.klevin.component.image;

/**
 * The outcome of an {@link ImageRequest}, on the main thread.
 */
public interface ImageLoadCallback {
    void onSuccess();

    void onError(Exception e);
}
