/*
 * A reader thread appends the source to the disk cache from the cached length on, while callers of
 * readCache block until their range is on disk. readCache starts the reader when none is alive,
 * waits on waitLock for at most a second at a time, and turns a reader failure counted in
 * readSourceErrors into a CacheException. The reader writes under stopLock, which shutdown also
 * takes, so the cache is never closed in the middle of a write. Progress and wake-ups both go
 * through notifyCacheAvailable. open must come before reads, and shutdown ends both the reader and
 * any waiting reads.
 */
package com.tencent.klevin.cache;

import com.tencent.klevin.base.cache.file.DiskCache;
import com.tencent.klevin.base.log.ARMLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves a video from its disk cache while a reader thread fills the disk cache from the source,
 * from where the file ends. A read waits until the bytes it asks for are on disk or the file is
 * complete; a complete file is read from disk only, with no request.
 */
public abstract class AbstractProxyCache {

    private static final String TAG = "KLEVIN_VideoCacheProxyCache";
    /**
     * A single failed reader run fails the reads waiting on it.
     */
    private static final int MAX_READ_SOURCE_ATTEMPTS = 1;
    private static final long WAIT_TIMEOUT_MS = 1000;

    private final HttpSource source;
    private final DiskCache diskCache;
    private final Object waitLock = new Object();
    private final Object stopLock = new Object();
    private final AtomicInteger readSourceErrors = new AtomicInteger();
    private volatile Thread readerThread;
    private volatile boolean stopped;
    /**
     * The last percentage passed to onProgress; it starts at -1, so the first value is always
     * reported.
     */
    private volatile int percentsAvailable = -1;

    public AbstractProxyCache(HttpSource source, DiskCache diskCache) {
        this.source = source;
        this.diskCache = diskCache;
    }

    /**
     * Reads at most length bytes at position into buffer; -1 at the end of the video. Fails when
     * the source could not be read or the cache is shut down.
     */
    public int readCache(long position, byte[] buffer, int offset, int length) throws CacheException {
        // Waits for the whole range: with 100000 bytes on disk, position 98304 and length 8192
        // need 106496, so it waits. The loop ends once the file is complete or the cache is
        // stopped.
        while (!diskCache.isCompleted() && diskCache.length() < position + length && !stopped) {
            // Starts the reader again if the last one has died or none was started.
            readSourceAsync();
            synchronized (waitLock) {
                // Checked again under the lock the reader notifies under, so a notify cannot fall
                // between the check and the wait. With no live reader there is nothing to wait
                // for, and the loop goes on to the error check.
                if (!diskCache.isCompleted() && diskCache.length() < position + length && isReading()) {
                    try {
                        waitLock.wait(WAIT_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        throw new CacheWrappedException("waiting for " + source.getUrl() + " interrupted", e);
                    }
                }
            }
            int errors = readSourceErrors.get();
            if (errors >= MAX_READ_SOURCE_ATTEMPTS) {
                // Reset before throwing, so the next read starts a new reader instead of failing
                // at once.
                readSourceErrors.set(0);
                throw new CacheException("error reading " + source.getUrl() + " " + errors + " times");
            }
        }
        int read = diskCache.read(position, buffer, offset, length);
        // Reports completion once, also for a file that was already complete and never had a
        // reader.
        if (diskCache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            onProgress(100);
        }
        return read;
    }

    public boolean isCacheCompleted() {
        return diskCache.isCompleted();
    }

    /**
     * Opens the disk cache and, while it is incomplete, starts reading the source unless a reader
     * is already at it. Calling it again is harmless, and after a failed read starts a new reader.
     */
    public void open() {
        synchronized (stopLock) {
            // Cleared under stopLock together with the reopen, so a reader checking stopped before
            // a write sees the cache open.
            stopped = false;
            diskCache.open();
        }
        readSourceAsync();
    }

    /**
     * Stops the reader and closes the source and the disk cache.
     */
    public void shutdown() {
        synchronized (stopLock) {
            stopped = true;
            // Closing the source cancels its request, which ends a read blocking the reader. The
            // reader then finds stopped set before its next write and drops that chunk.
            source.close();
            diskCache.close();
        }
        synchronized (waitLock) {
            // Wakes every waiting readCache caller, so each sees stopped and leaves its loop.
            waitLock.notifyAll();
        }
    }

    protected void onProgress(int percent) {
    }

    private boolean isReading() {
        Thread thread = readerThread;
        return thread != null && thread.isAlive();
    }

    /**
     * Synchronized so two callers cannot both see no live reader and start two threads.
     */
    private synchronized void readSourceAsync() {
        if (!stopped && !diskCache.isCompleted() && !isReading()) {
            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readSource();
                }
            }, "KLEVIN_VideoCacheReader");
            readerThread.start();
        }
    }

    private void readSource() {
        long sourceLength = -1;
        long offset = 0;
        try {
            // Resumes at the end of what is on disk, as the cache is written only by appending.
            offset = diskCache.length();
            source.seek(offset);
            // Asked after the seek, whose response has usually recorded the length in HttpSource,
            // so this normally needs no extra request.
            sourceLength = source.length();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = source.read(buffer)) != -1) {
                // The stop check and the write share stopLock with shutdown, so no chunk is
                // written to a closed cache.
                synchronized (stopLock) {
                    if (stopped) {
                        return;
                    }
                    diskCache.write(buffer, read);
                }
                offset += read;
                notifyCacheAvailable(offset, sourceLength);
            }
            synchronized (stopLock) {
                // An unknown length counts the end of the stream as the end of the video.
                if (!stopped && (sourceLength < 0 || diskCache.length() == sourceLength)) {
                    diskCache.finish();
                }
            }
        } catch (Throwable e) {
            // A failure caused by shutdown closing the source is not counted.
            if (!stopped) {
                readSourceErrors.incrementAndGet();
                ARMLog.d(TAG, "read source " + source.getUrl() + " failed: " + e.getMessage(), e);
            }
        } finally {
            source.close();
            // Notifies even after a failure, so a waiting read wakes at once and sees the error
            // count instead of waiting out its timeout.
            notifyCacheAvailable(offset, sourceLength);
        }
    }

    private void notifyCacheAvailable(long cacheAvailable, long sourceLength) {
        if (sourceLength > 0) {
            // Example: 4194304 of 8388608 bytes gives 50. An unknown or zero length skips progress
            // but still wakes readers.
            int percents = (int) (cacheAvailable * 100 / sourceLength);
            if (percents != percentsAvailable) {
                percentsAvailable = percents;
                onProgress(percents);
            }
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
