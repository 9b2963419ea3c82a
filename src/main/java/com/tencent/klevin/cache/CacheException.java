/*
 * Checked cache error. Its message always ends with ". Version: 2.7.1", whether or not a cause is
 * given.
 */
package com.tencent.klevin.cache;

public class CacheException extends Exception {

    public CacheException(String detailMessage) {
        super(detailMessage + ". Version: 2.7.1");
    }

    public CacheException(String detailMessage, Throwable throwable) {
        super(detailMessage + ". Version: 2.7.1", throwable);
    }

}
