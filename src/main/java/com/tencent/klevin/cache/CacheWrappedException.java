/*
 * A CacheException that always carries a cause along with its message.
 */
package com.tencent.klevin.cache;

public class CacheWrappedException extends CacheException {


    public CacheWrappedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
