/*
 * Supplies a new HttpConnection each time create is called.
 */
package com.tencent.klevin.download.core.net;

public class DefaultConnectionFactory implements ConnectionFactory {

    @Override
    public Connection create() {
        return new HttpConnection();
    }
}
