/*
 * Holds one shared instance, which the nested holder class creates lazily on the first getInstance
 * call, and starts a loader by calling its load method.
 */
package com.tencent.klevin.ad.loader;

import android.annotation.SuppressLint;

public class AdLoaderManager {

    private AdLoaderManager() {

    }

    public static AdLoaderManager getInstance() {
        return AdLoaderManager.SingletonHolder.INSTANCE;
    }


    public void execute(BaseAdLoader adLoader) {
        adLoader.load();
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AdLoaderManager INSTANCE = new AdLoaderManager();
    }

}
