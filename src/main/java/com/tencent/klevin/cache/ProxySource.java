package com.tencent.klevin.cache;

/**
 * Source a proxy reads from at an absolute position and writes into; open and completion state are
 * reported separately.
 */
public interface ProxySource {

    long length();

    void open();

    int read(long pos, byte[] buff, int off, int len) throws CacheException;

    void write(byte[] data, int offset);

    void close();

    void finish();

    /**
     * Check whether all the data is transferred
     *
     * @return true if all the data is transferred
     */
    boolean isCompleted();

    /**
     * Check whether the ProxySource is opened
     *
     * @return true if ProxySource is opened successfully
     */
    boolean isOpen();
}
