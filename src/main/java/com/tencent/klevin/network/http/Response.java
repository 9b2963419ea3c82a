/*
 * Status code and body access for a finished HTTP exchange, plus release.
 */
package com.tencent.klevin.network.http;

import java.io.IOException;

/**
 * http请求响应
 */
public interface Response {

    void close();

    int getStatusCode();

    String readText() throws IOException;

    byte[] readBytes() throws IOException;

}
