/*
 * Follows networks reported by ConnectivityManager callbacks and reduces the active one to a
 * NetworkType. Each change of that type is forwarded to the NetworkStateManager. The constructor
 * registers the callback, then reads the current active network and its type. onAvailable stores a
 * network. onCapabilitiesChanged re-reads the active network and resolves its type. onLost clears
 * the stored network only when it is the one lost. activeNetwork is guarded by lock, and
 * updateState notifies only when the type value differs from the last one.
 */
package com.tencent.klevin.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

import com.tencent.klevin.utils.PermissionUtils;

/**
 * Android N及以上版本网络监控类
 */
@SuppressLint("NewApi")
public class ConnectivityNetworkMonitor extends ConnectivityManager.NetworkCallback implements NetworkMonitor {
  private final NetworkStateManager manager;
  private final ConnectivityManager connectivityManager;
  private final TelephonyManager telephonyManager;
  /**
   * Guards activeNetwork between system callback threads and callers of isConnected, isMobile and
   * isWifi.
   */
  private final Object lock = new Object();
  private Network activeNetwork;
  // 当前网络状态
  private NetworkType state = NetworkType.NONE;
  // 是否已经获取电话状态权限
  private boolean hasPhoneStatePermission;

  /**
   * @param context          上下文
   * @param stateManager     网络状态管理类
   */
  public ConnectivityNetworkMonitor(Context context, NetworkStateManager stateManager) {
    this.manager = stateManager;
    this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    this.telephonyManager = (TelephonyManager) context.getApplicationContext()
        .getSystemService(Context.TELEPHONY_SERVICE);
    // A request with no criteria added beyond the builder's defaults.
    NetworkRequest networkRequest = new NetworkRequest.Builder().build();
    if (connectivityManager != null) {
      connectivityManager.registerNetworkCallback(networkRequest, this);
    }
    // Read once here, so a permission granted later does not change how cellular networks are
    // classified.
    this.hasPhoneStatePermission = PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    // Registration comes before the initial read, so a change racing construction still reaches
    // the callbacks; updateState compares against state, which starts as NONE for a callback
    // arriving before the initial read.
    this.activeNetwork = getActiveNetwork();
    this.state = resolveNetworkType(activeNetwork);
  }

  /**
   * 更新网络状态
   *
   * @param newState 新的网络状态
   */
  private void updateState(NetworkType newState) {
    // Compares the value fields, so a repeated report of the same type, e.g. WIFI then WIFI again,
    // notifies nothing.
    if (newState.value == state.value) {
      return;
    }
    state = newState;
    manager.notifyListeners(newState);
  }

  /**
   * 获取当前活动网络
   *
   * @return 当前活动网络
   */
  private Network getActiveNetwork() {
    if (connectivityManager != null) {
      return connectivityManager.getActiveNetwork();
    }
    return null;
  }

  /**
   * 判断当前网络是网络类型
   *
   * @param network Network对象
   * @return 当前网络类型
   */
  private NetworkType resolveNetworkType(Network network) {
    if (network == null) {
      return NetworkType.NONE;
    }

    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
    if (networkCapabilities == null) {
      return NetworkType.NONE;
    }

    // A network without the internet capability counts as NONE, even when its transport is Wi-Fi.
    if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
      return NetworkType.NONE;
    }

    // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports resolves to
    // WIFI.
    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
      return NetworkType.WIFI;
    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
      // Without a telephony service or the phone state permission, the generation cannot be read
      // and the result is UNKNOWN.
      if (this.telephonyManager != null && hasPhoneStatePermission) {
        int dataNetType = telephonyManager.getDataNetworkType();
        // e.g. NETWORK_TYPE_LTE maps to MOBILE_4G and HSPA to MOBILE_3G; any type not listed,
        // including an unknown one, gives UNKNOWN.
        switch (dataNetType) {
          case TelephonyManager.NETWORK_TYPE_NR:
            return NetworkType.MOBILE_5G;
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_IDEN:
            return NetworkType.MOBILE_2G;
          case TelephonyManager.NETWORK_TYPE_EHRPD:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_UMTS:
            return NetworkType.MOBILE_3G;
          case TelephonyManager.NETWORK_TYPE_LTE:
            return NetworkType.MOBILE_4G;
          default:
            return NetworkType.UNKNOWN;
        }
      }
      return NetworkType.UNKNOWN;
    }
    // Any other transport, such as Bluetooth, ends here as UNKNOWN.
    return NetworkType.UNKNOWN;
  }

  /**
   * 判断的当前网络是否已经连接
   *
   * @return true，已连接 false，未连接
   */
  @Override
  public boolean isConnected() {
    // Asks for the stored network's current capabilities on each call instead of using the cached
    // state, so the answer follows the live network.
    synchronized (lock) {
      if (activeNetwork != null) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

        return networkCapabilities != null
            && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      }
    }
    return false;
  }

  /**
   * 判断当前网络是否为蜂窝网络，比如 2G/3G/4G/5G
   *
   * @return true，是蜂窝网络 false，不是蜂窝网络
   */
  @Override
  public boolean isMobile() {
    synchronized (lock) {
      if (activeNetwork != null) {
        // Ethernet counts as mobile here, matching its grouping in resolveNetworkType.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // 如果是蜂窝网络返回true，否则返回false
        return networkCapabilities != null
            && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
      }
    }
    return false;
  }

  /**
   * 判断当前网络是否为WiFi网络
   *
   * @return true，是WiFi网络 false，不是WiFi网络
   */
  @Override
  public boolean isWifi() {
    synchronized (lock) {
      if (activeNetwork != null) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return networkCapabilities != null
            && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE));
      }
    }
    return false;
  }

  /**
   * 获取当前网络类型
   *
   * @return 当前网络类型
   */
  @Override
  public NetworkType getNetworkType() {
    // Returns the last resolved type without taking the lock; only the constructor and updateState
    // write it.
    return state;
  }

  @Override
  public void onAvailable(Network network) {
    super.onAvailable(network);
    synchronized (lock) {
      // Only records the network; no type is resolved or reported until a capabilities or lost
      // callback arrives.
      activeNetwork = network;
    }
  }

  @Override
  public void onLost(Network network) {
    super.onLost(network);
    synchronized (lock) {
      // Only losing the active network clears activeNetwork and reports NONE.
      if (!network.equals(activeNetwork)) {
        return;
      }
      activeNetwork = null;
    }
    // Called after the lock is released, so listener callbacks never run while lock is held.
    updateState(NetworkType.NONE);
  }

  @Override
  public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
    super.onCapabilitiesChanged(network, networkCapabilities);
    NetworkType newState;
    synchronized (lock) {
      // Any capabilities report re-reads the default network, which becomes the active one.
      activeNetwork = getActiveNetwork();
      newState = resolveNetworkType(activeNetwork);
    }
    // Runs outside the lock; capabilities that change but still resolve to the same type, e.g.
    // WIFI, notify no one.
    updateState(newState);
  }
}
