package com.tencent.klevin.network;

/**
 * 网络状态接口类
 */
public interface NetworkMonitor {
  /**
   * 判断的当前网络是否已经连接
   *
   * @return true，已连接 false，未连接
   */
  boolean isConnected();

  /**
   * 判断当前网络是否为蜂窝网络，比如 2G/3G/4G/5G
   *
   * @return true，是蜂窝网络 false，不是蜂窝网络
   */
  boolean isMobile();

  /**
   * 判断当前网络是否为WiFi网络
   *
   * @return true，是WiFi网络 false，不是WiFi网络
   */
  boolean isWifi();

  /**
   * 获取当前网络类型
   *
   * @return 当前网络类型
   */
  NetworkType getNetworkType();
}
