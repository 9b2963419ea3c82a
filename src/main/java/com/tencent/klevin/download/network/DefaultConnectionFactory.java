/*
 * Default factory that builds a new HttpUrlRequest on every create call.
 */
package com.tencent.klevin.download.network;

public class DefaultConnectionFactory implements ConnectionFactory {
    @Override
    public HttpRequest create() {
        return new HttpUrlRequest();
    }
}
