package com.tencent.klevin.download.core.store;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body chunk by chunk into a buffer, for the worker to write to the file.
 */
public interface RecordWriter {
    /**
     * Reads the next chunk, at most limit bytes (no limit when negative): the bytes read, 0 when
     * none came yet, -1 at the end of the stream or when limit is 0.
     */
    int write(InputStream in, long limit) throws IOException;

    /**
     * Exactly the bytes of the last chunk read.
     */
    byte[] getBuffer();

    /**
     * The chunk is written; the next read starts an empty buffer.
     */
    void commit();

    /**
     * Milliseconds spent reading so far.
     */
    long getElapsed();
}
