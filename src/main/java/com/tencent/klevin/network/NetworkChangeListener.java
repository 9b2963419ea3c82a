package com.tencent.klevin.network;

/**
 * 网络变化监听类
 */
public interface NetworkChangeListener {
  /**
   * 网络变化回调
   *
   * @param state 当前网络状态
   */
  void onNetworkChanged(NetworkType state);
}
