/*
 * Connection categories reported by NetworkMonitor and passed to its listeners.
 */
package com.tencent.klevin.download.network;

public enum NetworkType {
    NO_NETWORK,
    WIFI,
    MOBILE,
    QUEEN,
    UNKNOWN;

}
