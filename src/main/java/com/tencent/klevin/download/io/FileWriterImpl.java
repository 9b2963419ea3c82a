/*
 * Opens the RandomAccessFile lazily on the first write after open, so open only records the path
 * and creates missing parent folders. Every method holds the instance lock, which keeps each seek
 * together with its write when several workers share the writer. close, a reopen and renameTo all
 * release the handle and clear the opened flag, so a write after any of them fails until open is
 * called again.
 */
package com.tencent.klevin.download.io;

import com.tencent.klevin.download.DownloadException;
import com.tencent.klevin.download.util.DownloadLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes through one RandomAccessFile shared by the task's workers; each write seeks to its
 * offset under the lock.
 */
public class FileWriterImpl implements FileWriter {
    private final int taskId;
    private File file;
    private RandomAccessFile output;
    private boolean opened;

    public FileWriterImpl(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public synchronized void open(File file) {
        // Releases any handle from an earlier open before switching to the new file.
        closeQuietly();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.file = file;
        opened = true;
    }

    @Override
    public synchronized void write(long offset, byte[] buffer, int off, int len) {
        if (!opened) {
            throw new DownloadException(-400002, "file not open, TASK_ID=" + taskId);
        }
        if (output == null) {
            try {
                // Mode "rw" creates the file when it is missing and keeps existing bytes, so
                // writes at later offsets leave earlier data in place.
                output = new RandomAccessFile(file, "rw");
            } catch (IOException e) {
                throw new DownloadException(-300000, "open " + file + ": " + e.getMessage());
            }
        }
        try {
            output.seek(offset);
            output.write(buffer, off, len);
        } catch (IOException e) {
            throw new DownloadException(-400002, e.getMessage());
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (output != null) {
                // Forces the written bytes to the storage device; a failure is only logged, so
                // flush never throws.
                output.getFD().sync();
            }
        } catch (IOException e) {
            DownloadLog.warn("KLEVIN_DOWN::FileWriter", "flush TASK_ID=[" + taskId + "] " + e);
        }
    }

    @Override
    public synchronized void close() {
        closeQuietly();
    }

    @Override
    public synchronized boolean renameTo(String path) {
        // Closes first so the handle is released before the file is moved.
        closeQuietly();
        if (file == null) {
            throw new DownloadException(-300001, "no file, TASK_ID=" + taskId);
        }
        File target = new File(path);
        // Renaming onto the same path counts as success without touching the file.
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
            return true;
        }
        // A file already at the target is deleted so the rename can take its place.
        if (target.exists() && !target.delete()) {
            throw new DownloadException(-300001, "cannot replace " + path);
        }
        if (!file.renameTo(target)) {
            throw new DownloadException(-300001, "cannot rename " + file + " to " + path);
        }
        // Later renames start from the new location.
        file = target;
        return true;
    }

    private void closeQuietly() {
        // Cleared even when no handle is open, so write rejects calls until the next open.
        opened = false;
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                DownloadLog.warn("KLEVIN_DOWN::FileWriter", "close TASK_ID=[" + taskId + "] " + e);
            }
            output = null;
        }
    }
}
