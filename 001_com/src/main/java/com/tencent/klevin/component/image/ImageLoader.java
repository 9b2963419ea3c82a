package com.tencent.klevin.component.image;

import android.content.Context;

/**
 * The SDK's image loader. The SDK init starts it with the application context it loads with.
 */
public final class ImageLoader {
    private static volatile Context appContext;

    private ImageLoader() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
