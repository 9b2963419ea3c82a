/*
 * Contract for reading the current network type, describing it, and registering listeners told of
 * each change.
 */
package com.tencent.klevin.download.network;

public interface NetworkObserver {
    NetworkType getNetworkType();

    void addListener(NetworkListener listener);

    String getNetworkDescription();

    interface NetworkListener {
        void onNetworkChanged(NetworkType netType);
    }
}
