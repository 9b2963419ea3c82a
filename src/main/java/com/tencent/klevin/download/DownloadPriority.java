/*
 * Download kind enum with a lenient lookup from stored ordinals.
 */
package com.tencent.klevin.download;

/**
 * The kind of a download: NORMAL for ad materials, APK for an advertised app, which gets a
 * notification and is installed when done. Stored by ordinal.
 */
public enum DownloadPriority {
    NORMAL,
    APK;

    /**
     * Any ordinal outside 0..1, such as -1 or 2, falls back to NORMAL instead of throwing.
     */
    public static DownloadPriority fromOrdinal(int ordinal) {
        DownloadPriority[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NORMAL;
    }
}
