/*
 * Backs a streamed video with a file in one of two states, told apart only by the file's name. An
 * incomplete file is opened read-write and written by appending. finish closes it, renames it, and
 * reopens it read-only. All methods are synchronized on the instance, so reads, writes and the
 * rename never interleave their seeks or state changes.
 */
package com.tencent.klevin.base.cache.file;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.cache.CacheException;
import com.tencent.klevin.cache.CacheWrappedException;
import com.tencent.klevin.cache.ProxySource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A video's file on disk. Until it is complete it is "&lt;name&gt;.download" and the source's bytes
 * are appended to it; finish renames it to its own name, and from then on it is only read. A file
 * left incomplete is kept, so a later cache goes on from where it ended.
 */
public class DiskCache implements ProxySource {

    private static final String TAG = "KLEVIN_VideoCacheDiskCache";
    private static final String TEMP_POSTFIX = ".download";

    private final CacheEvictor evictor;
    /**
     * Changes from the .download name to the final name when finish renames it.
     */
    public File file;
    /**
     * Null while closed; read and write need it open.
     */
    private RandomAccessFile dataFile;

    public DiskCache(File file, CacheEvictor evictor) {
        this.evictor = evictor;
        // The parent directory is created so that opening the .download file in write mode can
        // succeed.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Only a file that already exists under its final name counts as complete. Otherwise the
        // .download name is used, and any earlier partial file under it is reused.
        this.file = file.exists() ? file : new File(dir, file.getName() + TEMP_POSTFIX);
    }

    @Override
    public synchronized long length() {
        // While open, the handle's length also covers bytes just written through it.
        if (dataFile != null) {
            try {
                return dataFile.length();
            } catch (IOException e) {
                ARMLog.d(TAG, "length of " + file + " failed", e);
            }
        }
        return file.length();
    }

    /**
     * Opens the file, for reading only when it is complete; a complete file is touched as used.
     */
    @Override
    public synchronized void open() {
        // A second open is a no-op, so callers may call it freely.
        if (dataFile != null) {
            return;
        }
        boolean completed = isCompleted();
        try {
            dataFile = new RandomAccessFile(file, completed ? "r" : "rw");
        } catch (IOException e) {
            ARMLog.d(TAG, "open " + file + " failed", e);
            // On failure the handle stays null, so later reads throw and writes fail.
            return;
        }
        if (completed && evictor != null) {
            evictor.touch(file);
        }
    }

    /**
     * Reads at most len bytes at pos; -1 when pos is at or past the end of the file.
     */
    @Override
    public synchronized int read(long pos, byte[] buff, int off, int len) throws CacheException {
        if (dataFile == null) {
            throw new CacheException("disk cache " + file + " is not open");
        }
        try {
            // The shared file pointer is moved here; write seeks back to the end before appending.
            dataFile.seek(pos);
            // Returns -1 at or past the end, and may return fewer bytes than len.
            return dataFile.read(buff, off, len);
        } catch (IOException e) {
            throw new CacheWrappedException("read " + len + " bytes at " + pos + " from " + file + " failed", e);
        }
    }

    /**
     * Appends the first length bytes of data. It fails (unchecked, as the interface declares
     * nothing) when the file is complete, not open or can't be written.
     */
    @Override
    public synchronized void write(byte[] data, int length) {
        if (isCompleted() || dataFile == null) {
            throw new IllegalStateException("disk cache " + file + " is complete or not open");
        }
        try {
            // Seeking to the end first makes each write an append, wherever the last read left the
            // pointer.
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new IllegalStateException("write to " + file + " failed", e);
        }
    }

    @Override
    public synchronized void close() {
        if (dataFile != null) {
            try {
                dataFile.close();
            } catch (IOException e) {
                ARMLog.d(TAG, "close " + file + " failed", e);
            }
            dataFile = null;
        }
    }

    /**
     * Renames the finished file to its own name and reopens it for reading.
     */
    @Override
    public synchronized void finish() {
        if (isCompleted()) {
            return;
        }
        // The handle is closed before the rename, and open afterwards picks a mode from the new
        // name.
        close();
        String name = file.getName();
        // For example, "abc.mp4.download" becomes "abc.mp4".
        File completed = new File(file.getParentFile(), name.substring(0, name.length() - TEMP_POSTFIX.length()));
        if (file.renameTo(completed)) {
            file = completed;
        } else {
            ARMLog.d(TAG, "rename " + file + " to " + completed + " failed");
        }
        open();
    }

    @Override
    public synchronized boolean isCompleted() {
        // Completion is decided by the name alone, not by size or contents.
        return !file.getName().endsWith(TEMP_POSTFIX);
    }

    @Override
    public synchronized boolean isOpen() {
        return dataFile != null;
    }
}
