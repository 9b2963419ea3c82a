/*
 * Kinds of connectivity a NetworkMonitor can report, including none and unknown.
 */
package com.tencent.klevin.download.core.net;

public enum  NetworkType {

    NO_NETWORK,
    WIFI,
    MOBILE,
    QUEEN,
    UNKNOWN
}
