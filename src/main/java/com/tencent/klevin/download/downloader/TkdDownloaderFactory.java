/*
 * Lazily creates the process-wide DownloadManager on the first init and hands it out through
 * getDownloader. Both methods lock the class, so concurrent first inits still create only one
 * engine.
 */
package com.tencent.klevin.download.downloader;

import android.content.Context;

import com.tencent.klevin.download.core.TkdDownloader;
import com.tencent.klevin.download.core.TkdDownloaderConfig;
import com.tencent.klevin.download.manager.DownloadManager;

/**
 * Holds the one APK download engine of the process; the first init creates it, later ones keep it.
 */
public final class TkdDownloaderFactory {
    private static TkdDownloader downloader;

    private TkdDownloaderFactory() {
    }

    public static synchronized void init(Context context, TkdDownloaderConfig config) {
        if (downloader == null) {
            // Passes the application context so the engine does not hold the caller's own context;
            // a later init, with any config, does nothing.
            downloader = new DownloadManager(context.getApplicationContext(), config);
        }
    }

    /**
     * Null until init.
     */
    public static synchronized TkdDownloader getDownloader() {
        return downloader;
    }
}
