/*
 * Tracks the device's connection category and tells registered listeners when it changes. The
 * constructor caches the current type and registers a receiver for connectivity-change broadcasts;
 * each broadcast recomputes the type and, only when it differs from the cached one, notifies
 * listeners under the list lock and then updates the cache. getNetworkDescription builds its text
 * from that cached type rather than a fresh query.
 */
package com.tencent.klevin.download.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor implements NetworkObserver {
    private final Context appContext;
    private final List<NetworkListener> listeners = new ArrayList();
    private ConnectivityManager connectivityManager;
    /**
     * Last-seen type; during listener callbacks it still holds the previous value, because it is
     * updated only after every listener returns.
     */
    private NetworkType networkType;


    public NetworkMonitor(Context context) {
        this.appContext = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must follow the connectivityManager assignment, otherwise the initial type would be
        // UNKNOWN.
        this.networkType = this.getNetworkType();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.appContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context receiverContext, Intent intent) {
                onConnectivityChanged(intent);
            }
        }, filter);
    }

    private void onConnectivityChanged(Intent intent) {
        if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            NetworkType newType = this.getNetworkType();
            if (newType != this.networkType) {
                synchronized (this.listeners) {
                    for (NetworkListener listener : this.listeners) {
                        listener.onNetworkChanged(newType);
                    }
                }

                this.networkType = newType;
            }
        }

    }

    @Override
    public NetworkType getNetworkType() {
        if (this.connectivityManager == null) {
            return NetworkType.UNKNOWN;
        } else {
            try {


                NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Type code 1 maps to WIFI; any other connected type counts as MOBILE.
                    return networkInfo.getType() == 1 ? NetworkType.WIFI : NetworkType.MOBILE;
                } else {
                    return NetworkType.NO_NETWORK;
                }
            } catch (Exception e) {
                // Query failures are reported as UNKNOWN instead of being thrown.
                e.printStackTrace();
                return NetworkType.UNKNOWN;
            }
        }
    }

    @Override
    public void addListener(NetworkListener listener) {
        synchronized (this.listeners) {
            // Duplicates, judged by the listener's equals, are ignored.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    @Override
    public String getNetworkDescription() {
        String ssid;
        if (networkType == NetworkType.WIFI) {
            ssid = NetworkUtils.getWifiBssid(appContext);
        } else {
            ssid = NetworkUtils.getApnName(appContext);
        }
        // Format is type_id_mcc_mnc#, e.g. MOBILE_cmnet_123_45#; on WIFI the id is the BSSID,
        // otherwise the APN name, and any part may be a NetworkUtils fallback text or null.
        return networkType + "_" + ssid + "_" + NetworkUtils.getMcc(appContext) + "_" + NetworkUtils.getMnc(appContext) + "#";
    }


}
