package com.tencent.klevin.http;

/**
 * 认证器
 */
public interface Authenticator {

  // 不做任何认证
  Authenticator NONE = new Authenticator() {
    @Override
    public Request authenticate(Route route, Response response) {
      // A null return means no retry request is produced.
      return null;
    }
  };

  Request authenticate(Route route, Response response);
}
