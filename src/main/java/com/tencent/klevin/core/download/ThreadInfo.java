/*
 * Mutable state of one range of a download: id, key and URL are fixed, start and end can be moved
 * after construction, and finished counts the bytes written so far. RangeDownloadTask resumes at
 * start + finished.
 */
package com.tencent.klevin.core.download;

/**
 * The byte range one thread of a strategy download fetches, start to end as sent in the Range
 * header, and how many of its bytes are in.
 */
public class ThreadInfo {
    private final int id;
    private final String key;
    private final String url;
    private long start;
    private long end;
    /**
     * Volatile because the task thread writes it while other threads may read progress; the
     * read-then-set update in the task still relies on a single writer.
     */
    private volatile long finished;

    public ThreadInfo(int id, String key, String url, long start, long end, long finished) {
        this.id = id;
        this.key = key;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    /**
     * Starts at range 0-0 with nothing finished, which a task reads as a one-byte range until
     * setStart and setEnd are called.
     */
    public ThreadInfo(int id, String key, String url) {
        this(id, key, url, 0, 0, 0);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "ThreadInfo{id=" + id + ", key=" + key + ", range=" + start + "-" + end
                + ", finished=" + finished + "}";
    }
}
