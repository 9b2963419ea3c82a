/*
 * Reports the current network type and a key for it, and notifies listeners of changes.
 */
package com.tencent.klevin.download.core.net;

public interface NetworkMonitor {

    interface NetworkChangeListener {

        void onNetworkChanged(NetworkType type);
    }

    NetworkType getNetworkType();

    void addListener(NetworkChangeListener listener);

    String getNetworkKey();
}
