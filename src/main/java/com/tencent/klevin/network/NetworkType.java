package com.tencent.klevin.network;

/**
 * 网络类型; monitors compare states by value.
 */
public enum NetworkType {
    NONE(0),
    WIFI(1),
    MOBILE_2G(2),
    MOBILE_3G(3),
    MOBILE_4G(4),
    MOBILE_5G(5),
    UNKNOWN(-1);

    public final int value;

    NetworkType(int value) {
        this.value = value;
    }
}
