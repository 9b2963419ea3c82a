package com.tencent.klevin.download.core.store;

/**
 * Lets the engine's owner keep its download folder in check (apkdownloader.CacheManager).
 */
public interface DownloadHook {
    /**
     * A download finished into this file.
     */
    void onFileUpdated(String path);

    /**
     * True when the folder's volume has the bytes free, after making room if it can.
     */
    boolean isSpaceAvailable(String dir, long bytes);
}
