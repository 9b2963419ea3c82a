/*
 * run does the whole transfer: it lets the subclass count earlier bytes, sends a Range request,
 * accepts only 206 (or 200 for a range from byte 0), and copies the body in 8 KB reads until the
 * range is full, the stream ends, or a flag stops it. pause and cancel set their flag and
 * disconnect the live connection so a blocked read throws; the catch then reports onPause, stays
 * silent for cancel, or passes the error to onComplete. Success is left to onRangeDone.
 */
package com.tencent.klevin.core.download.impl;

import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.core.util.ErrorUtils;
import com.tencent.klevin.download.io.FileWriter;
import com.tencent.klevin.download.io.FileWriterImpl;
import com.tencent.klevin.download.task.CancelableTask;
import com.tencent.klevin.download.task.DownloadTask;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.HttpUtils;
import com.tencent.klevin.download.util.ThreadPools;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Fetches the rest of one thread range (from start + finished to end) into the download's file at
 * the same offsets, counting the bytes in the shared DownloadInfo and the range's ThreadInfo.
 * start() runs it on the IO pool, and after pause() goes on from where it stopped.
 */
abstract class RangeDownloadTask implements DownloadTask, CancelableTask {
    private static final String TAG = "KLEVIN_RangeDownloadTask";
    private static final int MAX_REDIRECTS = 5;

    protected final DownloadInfo downloadInfo;
    protected final ThreadInfo threadInfo;
    protected final ThreadInfoCache cache;
    protected final DownloadListener listener;
    private volatile boolean paused;
    private volatile boolean cancelled;
    /**
     * The connection in use, published so pause and cancel can disconnect it from another thread;
     * cleared when run ends.
     */
    private volatile HttpURLConnection connection;

    RangeDownloadTask(DownloadInfo downloadInfo, ThreadInfo threadInfo, ThreadInfoCache cache, DownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.threadInfo = threadInfo;
        this.cache = cache;
        this.listener = listener;
    }

    /**
     * Counts the bytes of the range already in before a run.
     */
    protected abstract void onRunStart();

    /**
     * The range is in.
     */
    protected abstract void onRangeDone();

    @Override
    public void start() {
        // Only a start after pause clears the flag and reports resume; a first start just queues
        // the run.
        if (paused) {
            paused = false;
            listener.onResume();
        }
        ThreadPools.getIoExecutor().execute(this);
    }

    public void pause() {
        paused = true;
        disconnect();
    }

    @Override
    public void cancel() {
        cancelled = true;
        disconnect();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    private void disconnect() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        listener.onStart();
        onRunStart();
        // end is inclusive: a range 0-99 with 40 bytes done asks for bytes=40-99. When from is
        // past end, nothing is fetched and the run goes straight to onRangeDone.
        long from = threadInfo.getStart() + threadInfo.getFinished();
        FileWriter writer = new FileWriterImpl(threadInfo.getId());
        try {
            if (from <= threadInfo.getEnd()) {
                Map<String, String> headers = Collections.singletonMap("Range", "bytes=" + from + "-" + threadInfo.getEnd());
                HttpURLConnection conn = (HttpURLConnection) new URL(threadInfo.getUrl()).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setInstanceFollowRedirects(false);
                HttpUtils.setRequestHeaders(conn, headers);
                // Stored before following redirects so a pause during them can disconnect;
                // HttpUtils follows at most MAX_REDIRECTS hops with the same headers, and the
                // final connection replaces this one.
                connection = conn;
                conn = HttpUtils.followRedirects(conn, MAX_REDIRECTS, headers);
                connection = conn;
                int status = conn.getResponseCode();
                // A whole body (200) only fits a range that starts at byte 0.
                if (status != 206 && !(status == 200 && from == 0)) {
                    fail(new DownloadError(status, "HTTP " + status + " for bytes " + from + "-" + threadInfo.getEnd()));
                    return;
                }
                writer.open(new File(downloadInfo.getFilePath()));
                byte[] buffer = new byte[8192];
                long offset = from;
                try (InputStream in = conn.getInputStream()) {
                    for (int n; !paused && !cancelled && offset <= threadInfo.getEnd()
                            && (n = in.read(buffer, 0, (int) Math.min(buffer.length, threadInfo.getEnd() - offset + 1))) != -1; ) {
                        writer.write(offset, buffer, 0, n);
                        offset += n;
                        // The range's count and the shared count grow by the same n, which keeps
                        // start + finished at the next offset for a later resume.
                        threadInfo.setFinished(threadInfo.getFinished() + n);
                        listener.onProgress(downloadInfo.addDownloadedLength(n), downloadInfo.getTotalLength());
                    }
                }
            }
            // Pause takes precedence over completion: a paused run reports onPause even if its
            // last byte arrived, and a cancelled run reports nothing.
            if (paused) {
                listener.onPause();
            } else if (!cancelled) {
                onRangeDone();
            }
        } catch (Exception e) {
            // A disconnect from pause or cancel shows up here as an IO exception, so the flags are
            // checked before treating it as a failure.
            if (paused) {
                listener.onPause();
            } else if (!cancelled) {
                DownloadLog.error(TAG, "range " + threadInfo + " failed", e);
                fail(new DownloadError(ErrorUtils.getErrorCode(e), ErrorUtils.getErrorMessage(e)));
            }
        } finally {
            // connection is cleared so a later pause or cancel has no stale connection to
            // disconnect.
            writer.close();
            disconnect();
            connection = null;
        }
    }

    private void fail(DownloadError error) {
        listener.onComplete(error);
    }
}
