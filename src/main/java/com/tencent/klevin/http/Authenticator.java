/*
 * Declares a hook that takes a route and a response and returns a request, with NONE always
 * returning null.
 */
package com.tencent.klevin.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 认证器
 */
public interface Authenticator {

  // 不做任何认证
  Authenticator NONE = new Authenticator() {
    @Override
    public Request authenticate(Route route, Response response) {
      return null;
    }
  };

  Request authenticate(Route route, Response response);
}
