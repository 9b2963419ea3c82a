package com.tencent.klevin.c.network;

public enum NetworkType {
    NO_NETWORK,
    WIFI,
    MOBILE,
    QUEEN,
    UNKNOWN;

}
