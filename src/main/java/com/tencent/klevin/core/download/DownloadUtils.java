/*
 * Derives a download's key from its URL, so the same URL always maps to the same key.
 */
package com.tencent.klevin.core.download;

import com.tencent.klevin.utils.Md5Utils;

public final class DownloadUtils {
    private DownloadUtils() {
    }

    /**
     * The key a download's thread ranges are kept under: the MD5 of its URL.
     */
    public static String generateKey(String url) {
        return Md5Utils.md5(url);
    }
}
