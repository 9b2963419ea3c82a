/*
 * Declares a seekable stream with buffer reads, a total length and close.
 */
package com.tencent.klevin.cache;

public interface StreamSource {

    int read(byte[] buf);

    long length();

    void seek(long pos);

    void close();
}
