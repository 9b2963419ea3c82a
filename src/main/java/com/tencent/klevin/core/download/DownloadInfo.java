/*
 * Progress counter shared by every range task of one download: path and total length are fixed,
 * while the byte count and finished flag change under the object's lock, so concurrent threads add
 * without losing updates.
 */
package com.tencent.klevin.core.download;

/**
 * One strategy download as its tasks share it: the file written, the total length, and the bytes
 * in so far, counted by every task's thread.
 */
public class DownloadInfo {
    private final String filePath;
    private final long totalLength;
    private long downloadedLength;
    private boolean finished;

    public DownloadInfo(String filePath, long totalLength) {
        this.filePath = filePath;
        this.totalLength = totalLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public synchronized long getDownloadedLength() {
        return downloadedLength;
    }

    public synchronized void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    /**
     * Adds bytes written and gives the new total.
     */
    public synchronized long addDownloadedLength(long bytes) {
        downloadedLength += bytes;
        return downloadedLength;
    }

    /**
     * True once, for the first caller after every byte is in.
     */
    public synchronized boolean finish() {
        // A total length of 0 finishes on the first call. Example: total 100, with 60 and 40 added
        // by two threads, then whichever thread calls finish first gets true and the other gets
        // false.
        if (finished || downloadedLength < totalLength) {
            return false;
        }
        finished = true;
        return true;
    }
}
