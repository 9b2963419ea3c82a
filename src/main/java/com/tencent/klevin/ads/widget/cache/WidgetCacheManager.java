/*
 * A singleton created on first use through a holder class. Its one job is deleting the widget
 * directory under the app's disk cache directory.
 */
package com.tencent.klevin.ads.widget.cache;

import android.content.Context;

import com.tencent.klevin.utils.FileUtils;

import java.io.File;

/**
 * The files the ad widgets keep between ads, in {@code <cache dir>/klevin/widget}. A loader clears
 * them once a new ad of its kind has loaded, so no widget shows what an earlier ad left there.
 */
public class WidgetCacheManager {

    private WidgetCacheManager() {
    }

    public static WidgetCacheManager getInstance() {
        // The JVM initializes Holder on the first call only, so exactly one instance is ever
        // created, without locking.
        return Holder.INSTANCE;
    }

    /**
     * Deletes the widget cache directory with everything in it; a missing directory is already
     * clear.
     */
    public void clearCache(Context context) {
        // A null context ends the call with nothing deleted.
        if (context == null) {
            return;
        }
        File dir = new File(new File(FileUtils.getDiskCacheDir(context), "klevin"), "widget");
        FileUtils.deleteFile(dir);
    }

    private static class Holder {
        private static final WidgetCacheManager INSTANCE = new WidgetCacheManager();
    }
}
