package com.tencent.klevin.download.task;

/**
 * On which networks a task may run; stored by ordinal.
 */
public enum NetworkPolicy {
    ALL_NETWORK,
    WIFI;

    public static NetworkPolicy fromOrdinal(int ordinal) {
        NetworkPolicy[] values = values();
        // Out-of-range ordinals such as -1 or 2 give ALL_NETWORK.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ALL_NETWORK;
    }
}
