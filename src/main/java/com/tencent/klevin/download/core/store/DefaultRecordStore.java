/*
 * Keeps one BufferWriter per worker id in a map guarded by the store's lock. writerFor creates the
 * writer on first request and returns that same object until release drops it. A worker calls
 * write to fill the buffer from its stream, takes the bytes with getBuffer, then calls commit
 * before reading the next chunk.
 */
package com.tencent.klevin.download.core.store;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A 16 KB buffer per worker, kept until the worker releases it.
 */
public class DefaultRecordStore implements DownloadRecordStore {
    private static final int BUFFER_SIZE = 16 * 1024;

    private final Map<Integer, BufferWriter> writers = new HashMap<>();

    @Override
    public synchronized RecordWriter writerFor(int workerId) {
        BufferWriter writer = writers.get(workerId);
        if (writer == null) {
            writer = new BufferWriter();
            writers.put(workerId, writer);
        }
        return writer;
    }

    @Override
    public synchronized void release(int workerId) {
        writers.remove(workerId);
    }

    private static class BufferWriter implements RecordWriter {
        private final byte[] buffer = new byte[BUFFER_SIZE];
        private int length;
        private long elapsed;

        @Override
        public int write(InputStream in, long limit) throws IOException {
            if (limit == 0) {
                return -1;
            }
            // A negative limit means no limit, and any limit above 16384 is capped to the buffer
            // size: limit 5000 reads at most 5000 bytes, and limit 100000 reads at most 16384. The
            // int cast only happens once the limit fits.
            int max = limit < 0 || limit > buffer.length ? buffer.length : (int) limit;
            long start = SystemClock.elapsedRealtime();
            int read = in.read(buffer, 0, max);
            // Only the time spent blocked in read is added, summed over every call; commit never
            // resets it.
            elapsed += SystemClock.elapsedRealtime() - start;
            // A -1 end-of-stream result leaves length at 0, so getBuffer then returns an empty
            // array.
            length = Math.max(read, 0);
            return read;
        }

        @Override
        public byte[] getBuffer() {
            // Copies, so the caller keeps its chunk after the next read overwrites the shared
            // buffer.
            return Arrays.copyOf(buffer, length);
        }

        @Override
        public void commit() {
            length = 0;
        }

        @Override
        public long getElapsed() {
            return elapsed;
        }
    }
}
