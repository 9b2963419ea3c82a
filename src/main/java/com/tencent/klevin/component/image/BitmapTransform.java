/*
 * Declares a bitmap-to-bitmap step together with a key string for it.
 */
package com.tencent.klevin.component.image;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is cached and shown; the key tells its results apart in the
 * memory cache.
 */
public interface BitmapTransform {
    Bitmap transform(Bitmap bitmap);

    String getKey();
}
