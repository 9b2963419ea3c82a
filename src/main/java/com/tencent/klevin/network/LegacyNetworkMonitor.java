/*
 * Tracks the active network through the connectivity change broadcast. It keeps the last
 * NetworkInfo and the NetworkType derived from it. The constructor registers a receiver on the
 * application context, then reads the current info and type. Each broadcast re-reads the info
 * under lock and passes the new type to updateState. updateState notifies the NetworkStateManager
 * only when the type value changes. isConnected, isMobile and isWifi answer from the stored
 * NetworkInfo.
 */
package com.tencent.klevin.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.klevin.KlevinManager;

/**
 * Android N以下版本网络状态监控类
 */
public class LegacyNetworkMonitor implements NetworkMonitor {
  private final NetworkStateManager manager;
  private final Object lock = new Object();
  // 网络连接信息
  private NetworkInfo networkInfo;
  // 网络状态
  private NetworkType state;

  /**
   * @param context      上下文
   * @param stateManager NetworkStateManager
   */
  public LegacyNetworkMonitor(Context context, NetworkStateManager stateManager) {
    this.manager = stateManager;
    // 注册网络变化广播接收者
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(this), intentFilter);
    // 加载当前的网络信息和网络类型
    networkInfo = getActiveNetworkInfo(context);
    state = getNetworkType(networkInfo);
  }

  /**
   * 更新网络状态
   *
   * @param newState 新网络状态
   */
  private void updateState(NetworkType newState) {
    // A repeat guard: e.g. two broadcasts that both resolve to MOBILE_4G notify only once.
    if (newState.value == state.value) {
      return;
    }
    state = newState;
    manager.notifyListeners(newState);
  }

  /**
   * 获取当前正在使用的网络
   *
   * @param context 上下文
   * @return NetworkInfo
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    // Every failure, from a null context to an exception in either system call, yields null, which
    // getNetworkType maps to NONE.
    ConnectivityManager manager = null;
    if (context != null) {
      try {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      } catch (Throwable exception) {
        manager = null;
      }
    }
    if (manager == null) {
      return null;
    }
    NetworkInfo networkInfo;
    try {
      networkInfo = manager.getActiveNetworkInfo();
    } catch (Throwable exception) {
      networkInfo = null;
    }
    return networkInfo;
  }

  /**
   * 判断网络类型
   *
   * @param info NetworkInfo
   * @return NetworkType
   */
  private static NetworkType getNetworkType(NetworkInfo info) {
    if (info == null) {
      return NetworkType.NONE;
    }
    // Only the type and subtype are read, so a network that is still connecting already gets a
    // type.
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      return NetworkType.WIFI;
    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
      switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_NR:
          return NetworkType.MOBILE_5G;
        case TelephonyManager.NETWORK_TYPE_LTE:
          return NetworkType.MOBILE_4G;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_CDMA:
          return NetworkType.MOBILE_2G;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
          return NetworkType.MOBILE_3G;
        default:
          // Subtypes without a listed constant are classified by name, ignoring case; e.g. a
          // subtype named WCDMA becomes MOBILE_3G and any unlisted name becomes UNKNOWN.
          String subtypeName = info.getSubtypeName();
          if ("TD-SCDMA".equalsIgnoreCase(subtypeName)) {
            return NetworkType.MOBILE_3G;
          } else if ("WCDMA".equalsIgnoreCase(subtypeName)) {
            return NetworkType.MOBILE_3G;
          } else if ("CDMA2000".equalsIgnoreCase(subtypeName)) {
            return NetworkType.MOBILE_3G;
          } else {
            return NetworkType.UNKNOWN;
          }
      }
    } else {
      // Types other than Wi-Fi and mobile, e.g. ethernet, end here as UNKNOWN.
      return NetworkType.UNKNOWN;
    }
  }

  /**
   * 判断的当前网络是否已经连接
   *
   * @return true，已连接 false，未连接
   */
  @Override
  public boolean isConnected() {
    synchronized (lock) {
      // A network that is still connecting counts as connected here.
      return networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
    }
  }

  /**
   * 判断当前网络是否为蜂窝网络，比如 2G/3G/4G/5G
   *
   * @return true，是蜂窝网络 false，不是蜂窝网络
   */
  @Override
  public boolean isMobile() {
    synchronized (lock) {
      return networkInfo == null ? false : networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
  }

  /**
   * 判断当前网络是否为WiFi网络
   *
   * @return true，是WiFi网络 false，不是WiFi网络
   */
  @Override
  public boolean isWifi() {
    synchronized (lock) {
      return networkInfo == null ? false : networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
  }

  /**
   * 获取网络种类
   * <ul>
   * <li>{@link NetworkType#NONE}</li>
   * <li>{@link NetworkType#WIFI}</li>
   * <li>{@link NetworkType#MOBILE_5G}</li>
   * <li>{@link NetworkType#MOBILE_4G}</li>
   * <li>{@link NetworkType#MOBILE_3G}</li>
   * <li>{@link NetworkType#MOBILE_2G}</li>
   * <li>{@link NetworkType#UNKNOWN}</li>
   * </ul>
   *
   * @return NetworkType
   */
  @Override
  public NetworkType getNetworkType() {
    // Unlocked read of the type last set by the constructor or updateState.
    return state;
  }

  /**
   * 网络变化广播接收者
   */
  private static class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Holds a strong reference to its monitor and writes that monitor's networkInfo under the
     * monitor's lock.
     */
    private final LegacyNetworkMonitor owner;

    public NetworkChangeReceiver(LegacyNetworkMonitor owner) {
      this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        NetworkType newState;
        // The lock covers only the re-read; updateState and the listener callbacks it triggers run
        // after the lock is released.
        synchronized (owner.lock) {
          owner.networkInfo = getActiveNetworkInfo(context);
          newState = getNetworkType(owner.networkInfo);
        }
        owner.updateState(newState);
      } catch (Throwable exception) {
        // Any failure, including one thrown by a listener, is reported instead of escaping
        // onReceive.
        KlevinManager.reportException(exception);
      }
    }
  }
}
