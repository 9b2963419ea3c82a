/*
 * Concrete Response with all behavior inherited from BaseResponse.
 */
package com.tencent.klevin.network.http;

import java.net.HttpURLConnection;

public class DefaultResponse extends BaseResponse {
    public DefaultResponse(HttpURLConnection connection) {
        super(connection);
    }
}
