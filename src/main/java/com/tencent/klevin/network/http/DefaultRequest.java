/*
 * Concrete request that keeps all of BaseRequest's behavior and makes the client wrap the final
 * connection in a DefaultResponse.
 */
package com.tencent.klevin.network.http;

import java.net.HttpURLConnection;
import java.util.Map;

public class DefaultRequest extends BaseRequest {

    public DefaultRequest(String url, int method, byte[] body) {
        super(url, method, body);
    }

    public DefaultRequest(String url, Map<String, String> params, int method) {
        super(url, params, method);
    }

    @Override
    public Response createResponse(HttpURLConnection connection) {
        return new DefaultResponse(connection);
    }
}
