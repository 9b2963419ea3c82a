/*
 * Interface for random-access writing of a task's file: open it, write chunks at absolute offsets,
 * flush to disk, close, and rename the finished file into place.
 */
package com.tencent.klevin.download.io;

import java.io.File;

/**
 * The file a task's workers write into, each at its own offsets. Failures are DownloadExceptions.
 */
public interface FileWriter {
    /**
     * Opens (or reopens) the file for writing; the first write creates it when missing, so a fetch
     * that fails before any data leaves no file behind. Data already in it stays.
     */
    void open(File file);

    void write(long offset, byte[] buffer, int off, int len);

    void flush();

    void close();

    /**
     * Moves the finished file to its final path; true when it is there.
     */
    boolean renameTo(String path);
}
