/*
 * Tracks device connectivity. The constructor caches the current type and registers a receiver for
 * connectivity-change broadcasts. Each broadcast reclassifies the active network and notifies
 * listeners only when the type differs from the cache. The cached type also heads the key built by
 * getNetworkKey.
 */
package com.tencent.klevin.download.core.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.klevin.KlevinManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor implements NetworkMonitor {

    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    private final Context context;

    private ConnectivityManager connectivityManager;

    private NetworkType networkType;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded before the receiver is registered so the first broadcast is compared with the
        // real starting type.
        networkType = getNetworkType();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Errors while handling a broadcast are reported instead of escaping onReceive.
                try {
                    onConnectivityChanged(intent);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        }, intentFilter);
    }

    private void onConnectivityChanged(Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType type = getNetworkType();
        // The cache is updated only after every listener has run, so a listener calling
        // getNetworkKey still sees the previous type.
        final boolean changed = type != networkType;
        if (changed) {
            synchronized (listeners) {
                for (NetworkChangeListener listener : listeners) {
                    listener.onNetworkChanged(type);
                }
            }
            networkType = type;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public NetworkType getNetworkType() {
        if (connectivityManager == null) {
            return NetworkType.UNKNOWN;
        }
        try {
            android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Any connected network other than Wi-Fi, such as Ethernet, counts as MOBILE; failures
            // from the system service yield UNKNOWN.
            if (info == null || !info.isConnected()) {
                return NetworkType.NO_NETWORK;
            }
            return  (info.getType() == ConnectivityManager.TYPE_WIFI)
                    ? NetworkType.WIFI
                    : NetworkType.MOBILE;
        } catch (Exception e) {
            e.printStackTrace();
            return NetworkType.UNKNOWN;
        }
    }

    @Override
    public void addListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored; this lock is shared with the notification loop.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public String getNetworkKey() {
        // 格式：网络类型_APN_MCC_MNC#
        String apnName = networkType == NetworkType.WIFI ? "wifi" : NetworkUtils.getApnName(context);
        return networkType + "_" + apnName + "_" + NetworkUtils.getMobileMcc(context) +
                "_" + NetworkUtils.getMobileMnc(context) + "#";
    }
}
