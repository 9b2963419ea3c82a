/*
 * Clamps a request's priority to -10..10 and passes it to HttpClient, printing and swallowing any
 * exception.
 */
package com.tencent.klevin.http;

import okhttp3.Request;

/**
 * 请求优先级工具类
 */
public class RequestPriority {

  public static void setPriority(Request request, int priority) {
    try {
      HttpClient.setPriority(request, clamp(priority));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 限制在 [-10, 10] 范围内
  private static int clamp(int priority) {
    // e.g. 15 becomes 10, -20 becomes -10, 3 stays 3.
    int i = priority > 10 ? 10 : priority;
    i = Math.max(i, -10);
    return i;
  }
}
