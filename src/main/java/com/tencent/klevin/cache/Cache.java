/*
 * Declares a cache read by position, with open, close, length and completion checks, plus
 * callbacks for open and close.
 */
package com.tencent.klevin.cache;

public interface Cache {

    int read(long position, byte[] buffer, int offset, int length) throws CacheException;

    long length();

    void close();

    boolean isCompleted();

    void open();

    interface CacheLifecycleListener {

        void onOpen();

        void onClose();
    }

}
