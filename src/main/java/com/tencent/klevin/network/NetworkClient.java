/*
 * Contract for queuing an HTTP request with an optional callback, getting back a Future for the
 * eventual Response.
 */
package com.tencent.klevin.network;

import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;

import java.util.concurrent.Future;

/**
 * 网络客户端
 */
public interface NetworkClient {

    Future<Response> submit(Request request, ResponseCallback callback);

    Future<Response> submit(Request request, int priorityHigh, ResponseCallback callback);

}
