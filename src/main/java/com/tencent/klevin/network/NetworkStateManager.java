/*
 * Provides one shared instance that picks a network monitor by Android version and answers queries
 * through it. It also holds the listeners that the monitor notifies on each change of network
 * type. Queries answer false or UNKNOWN until init has created the monitor.
 */
package com.tencent.klevin.network;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态管理类
 */
public class NetworkStateManager implements NetworkMonitor {
  private final List<NetworkChangeListener> listeners = new ArrayList<>();
  // 基于Android的网络监控类
  private NetworkMonitor monitor;

  private NetworkStateManager() {}

  private static class InstanceHolder {
    private static final NetworkStateManager instance =
        new NetworkStateManager();
  }

  /**
   * 获取单例对象
   *
   * @return NetworkStateManager
   */
  public static NetworkStateManager getInstance() {
    return InstanceHolder.instance;
  }

  public void init(Context context) {
    // Below Android N the broadcast-based monitor is used; from N upward the callback-based one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      monitor = new LegacyNetworkMonitor(context, this);
    } else {
      monitor = new ConnectivityNetworkMonitor(context, this);
    }
  }

  /**
   * 添加监听，它会监听当前网络状态的变化，只有网络状态改变的时候才会回调此接口
   *
   * @param listener NetworkChangeListener
   */
  public void addListener(NetworkChangeListener listener) {
    synchronized (listeners) {
      // A listener already present, judged by equals, is not added again, so each is called once
      // per change.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  void notifyListeners(NetworkType state) {
    synchronized (listeners) {
      // Listeners run on the monitor's callback thread while the list lock is held, so addListener
      // on another thread waits until they return.
      for (NetworkChangeListener listener : listeners) {
        listener.onNetworkChanged(state);
      }
    }
  }

  /**
   * 判断的当前网络是否已经连接
   *
   * @return true，已连接 false，未连接
   */
  @Override
  public boolean isConnected() {
    return monitor != null && monitor.isConnected();
  }

  /**
   * 判断当前网络是否为蜂窝网络，比如 2G/3G/4G/5G
   *
   * @return true，是蜂窝网络 false，不是蜂窝网络
   */
  @Override
  public boolean isMobile() {
    return monitor != null && monitor.isMobile();
  }

  /**
   * 判断当前网络是否为WiFi网络
   *
   * @return true，是WiFi网络 false，不是WiFi网络
   */
  @Override
  public boolean isWifi() {
    return monitor != null && monitor.isWifi();
  }

  /**
   * 获取当前网络类型
   *
   * @return 当前网络类型
   */
  @Override
  public NetworkType getNetworkType() {
    // Before init this reports UNKNOWN, whereas the monitors report NONE when there is no network.
    return monitor != null ? monitor.getNetworkType() : NetworkType.UNKNOWN;
  }
}
