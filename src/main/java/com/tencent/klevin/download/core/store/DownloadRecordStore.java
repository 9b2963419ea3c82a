/*
 * Store interface a worker uses to get its per-id chunk reader and later drop it.
 */
package com.tencent.klevin.download.core.store;

/**
 * Hands each download worker the reader it copies its response through, one per worker id.
 */
public interface DownloadRecordStore {
    RecordWriter writerFor(int workerId);

    /**
     * The worker is done; its reader and buffer go.
     */
    void release(int workerId);
}
