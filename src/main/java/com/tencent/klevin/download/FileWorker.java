/*
 * A runner sets the callbacks and then runs the worker on an executor thread. Each pass of the run
 * loop makes one HTTP request, follows up to five redirects, and streams a 200 or 206 body into
 * the FileWriter at absolute offsets. Progress is reported per chunk, and the range object is
 * advanced as bytes land, so a retried request asks only for what remains. The outcome reaches the
 * error callback at most once as a TaskStatus, and a cancelled worker ends silently. pause and
 * cancel may come from another thread: they set volatile flags, drop the open connection and wake
 * a retry wait.
 */
package com.tencent.klevin.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.download.network.HttpRequest;
import com.tencent.klevin.download.network.HttpRequest.HttpResponse;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.core.util.ErrorUtils;
import com.tencent.klevin.download.env.DownloadEnv;
import com.tencent.klevin.download.io.FileWriter;
import com.tencent.klevin.download.manager.RetryPolicy;
import com.tencent.klevin.download.manager.WorkerStatistics;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Fetches one range of a task into the task's file, or as the probe (detect) the first response,
 * from which the runner splits the task. Without a range it fetches the whole body from byte 0.
 * Timeouts and broken transfers are tried again after the retry policy's delay, from where the
 * range has got to; a host that does not resolve or refuses the connection fails at once, so the
 * runner can try HTTP-DNS.
 */
class FileWorker implements DownloadWorker {
    private static final String TAG = "KLEVIN_DOWN::FileWorker";
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();
    /**
     * Only failures whose error code is in this list are retried; any other code fails the worker
     * at once.
     */
    private static final List<Integer> RETRY_CODES = Arrays.asList(-100100, -100002, -400002, -400003, -100500, -1);
    private static final int MAX_REDIRECTS = 5;

    /**
     * Unique within the process; keys this worker's progress and result callbacks.
     */
    private final int id = ID_COUNTER.incrementAndGet();
    private final DownloadTask task;
    private final DownloadEnv env;
    private final FileWriter fileWriter;
    private final boolean detect;
    private final RetryPolicy retryPolicy;
    /**
     * Collects timing, retry and range figures; getLogEntry builds a record from it.
     */
    private final WorkerStatistics.Builder statistics = new WorkerStatistics.Builder();
    /**
     * Monitor used only for the retry sleep, so stop() can wake a waiting worker early.
     */
    private final Object sleepLock = new Object();
    /**
     * Replaced by each redirect target, so later passes and retries go to the last redirected URL.
     */
    private String url;
    /**
     * The range still to fetch; null means the whole body from byte 0. Its start is both the write
     * offset and the start of the Range header, so advancing it is what lets a retry resume.
     */
    private Range slice;
    /**
     * Set once the probe's first good response has gone to the detect callback; from then on the
     * probe acts like a range worker.
     */
    private boolean sliceAssigned;
    private DetectCallback detectCallback;
    private ErrorCallback errorCallback;
    private ProgressCallback progressCallback;
    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile PauseReason pauseReason;
    /**
     * The connection in flight, kept so stop() can disconnect it from another thread.
     */
    private volatile HttpRequest request;
    /**
     * A non-null value ends the run loop; only the run thread sets it.
     */
    private TaskStatus result;

    /**
     * The retry policy is taken from the environment once, here, and every later timeout and retry
     * decision goes through that object.
     */
    FileWorker(String url, DownloadTask task, DownloadEnv env, FileWriter fileWriter, Range slice, boolean detect) {
        this.url = url;
        this.task = task;
        this.env = env;
        this.fileWriter = fileWriter;
        this.slice = slice;
        this.detect = detect;
        this.retryPolicy = env.createRetryPolicy();
        statistics.setWorkerId(id);
        if (slice != null) {
            statistics.setRangeStart(slice.getStart()).setRangeEnd(slice.getEnd());
        }
    }

    private boolean stopped() {
        return cancelled || paused;
    }

    @Override
    public void run() {
        long startTime = SystemClock.elapsedRealtime();
        int redirects = 0;
        // Each pass is one attempt; a followed redirect or a retry loops round with result still
        // null.
        while (result == null && !stopped()) {
            HttpRequest connection = env.createHttpRequest();
            // Built fresh on each pass, so it picks up the current URL, the advanced range and the
            // policy's current timeouts.
            configure(connection);
            request = connection;
            int errCode = 0;
            String errMsg = null;
            try {
                long connectStart = SystemClock.elapsedRealtime();
                HttpResponse response = connection.execute();
                long connectTime = SystemClock.elapsedRealtime() - connectStart;
                statistics.addConnTime(connectTime);
                // Reported to the retry policy, whose timeouts are read again on each pass in
                // configure.
                retryPolicy.recordConnectTime(connectTime);
                // A pause or cancel during the connect discards the response without treating it
                // as an error.
                if (stopped()) {
                    break;
                }
                int status = response.getStatusCode();
                DownloadLog.debug(TAG, "[RSP] TASK_ID=[" + task.getTaskId() + "], WORKER_ID=[" + id + "], status=[" + status + "], url=[" + url + "]");
                if (StringUtils.isRedirect(status)) {
                    // Redirects are counted over the whole run: the first five 3xx responses are
                    // followed and the sixth fails with -100700.
                    if (++redirects > MAX_REDIRECTS) {
                        result = failure(-100700, "too many redirects");
                    } else {
                        url = response.getRedirectUrl();
                        statistics.setRedirectCount(redirects);
                    }
                } else if (status == 200 || status == 206) {
                    handleResponse(status, response);
                } else {
                    // Any other status, such as 404 or 416, fails the worker with that status as
                    // its code and is never retried.
                    result = failure(status, "HTTP " + status);
                }
            } catch (Exception e) {
                // Exceptions, including the IOException handleResponse throws for a short body,
                // are turned into engine codes and judged below.
                errCode = ErrorUtils.getErrorCode(e);
                errMsg = String.valueOf(e);
            } finally {
                connection.disconnect();
            }
            // Errors after a pause or cancel are ignored, since disconnecting in stop() makes the
            // request fail.
            if (errCode != 0 && !stopped()) {
                DownloadLog.warn(TAG, "[ERR] TASK_ID=[" + task.getTaskId() + "], WORKER_ID=[" + id + "], code=[" + errCode + "], " + errMsg);
                // A body that is fetched whole cannot continue where it broke off.
                boolean resumable = slice != null || task.getDetectResult() != ResumeState.NON_SUPPORT_RESUME;
                // A retry needs a listed code, a request that can resume, and retries left in the
                // policy; otherwise the error becomes the result.
                if (RETRY_CODES.contains(errCode) && resumable && retryPolicy.canRetry()) {
                    waitBeforeRetry(retryPolicy.getRetryDelay());
                } else {
                    result = failure(errCode, errMsg);
                }
            }
        }
        // Covers all attempts, including retry sleeps.
        statistics.setTotalTime(SystemClock.elapsedRealtime() - startTime);
        // A cancelled worker reports nothing, not even a COMPLETE or FAILED result it already had.
        if (cancelled) {
            return;
        }
        // A pause replaces any result already set, so the runner sees PAUSE with the reason given.
        if (paused) {
            result = new TaskStatus(DownloadStatus.PAUSE, pauseReason);
        }
        // Copied to a local so the null check and the call use the same callback.
        ErrorCallback callback = errorCallback;
        if (callback != null && result != null) {
            callback.onWorkerResult(id, result);
        }
    }

    private TaskStatus failure(int code, String message) {
        return new TaskStatus(DownloadStatus.FAILED, new DownloadError(code, message));
    }

    private void configure(HttpRequest connection) {
        connection.setUrl(url);
        connection.setConnectTimeout(retryPolicy.getConnectTimeout());
        connection.setReadTimeout(retryPolicy.getReadTimeout());
        connection.setCookie(task.getCookie());
        String referer = task.getReferer();
        // "-1" means no referer is sent.
        if (!"-1".equals(referer)) {
            connection.setReferer(referer);
        }
        if (task.isPost()) {
            connection.setMethod("POST");
            connection.setBody(task.getPostData());
        }
        // The probe asks for the whole resource; every other request for what is left of its range.
        if (slice != null && !(detect && !sliceAssigned)) {
            // Example: a range 0-999 that has already advanced by 400 bytes asks for
            // bytes=400-999.
            connection.addHeader("Range", "bytes=" + slice.getStart() + "-" + slice.getEnd());
        }
        // With an HTTP-DNS address in the URL, the server still needs the original host.
        if (!TextUtils.isEmpty(task.getHost())) {
            connection.addHeader("Host", task.getHost());
        }
    }

    /**
     * Either hands the probe's first response to the detect callback, or checks that a range
     * response covers exactly the range asked for, then streams the body into the file. A failed
     * check returns with result unset; a short body throws IOException so run can retry.
     */
    private void handleResponse(int status, HttpResponse response) throws IOException {
        if (detect && !sliceAssigned) {
            sliceAssigned = true;
            DetectCallback callback = detectCallback;
            // The callback chooses the range the probe keeps; a null return, or no callback at
            // all, makes the probe write the whole body from offset 0.
            slice = callback == null ? null : callback.onDetectResult(this, response, url);
            if (slice != null) {
                statistics.setRangeStart(slice.getStart()).setRangeEnd(slice.getEnd());
            }
        } else if (slice != null) {
            String contentRange = response.getHeader("Content-Range");
            String expected = "bytes " + slice.getStart() + "-" + slice.getEnd();
            // Example: for range 400-999 the header must contain "bytes 400-999" in any letter
            // case; a 200 reply, or "bytes 0-999", is rejected.
            if (status != 206 || contentRange == null || !contentRange.toLowerCase().contains(expected)) {
                ErrorCallback callback = errorCallback;
                if (callback != null) {
                    // This reports the mismatch but does not set result, so unless the runner
                    // stops the worker, the loop makes another request.
                    callback.onSliceError(this, new DownloadError(-100005,
                            "status=[" + status + "], Content-Range=[" + contentRange + "], should=[" + expected + "]"));
                }
                return;
            }
        }
        if (stopped()) {
            return;
        }
        InputStream input = response.getInputStream();
        long offset = slice != null ? slice.getStart() : 0;
        byte[] buffer = new byte[8192];
        try {
            while (!stopped()) {
                // Never reads past the range: with 300 bytes left, max is 300, not 8192, and at
                // zero left the loop ends.
                int max = slice != null ? (int) Math.min(buffer.length, slice.getLength()) : buffer.length;
                if (max <= 0) {
                    break;
                }
                int read = input.read(buffer, 0, max);
                if (read == -1) {
                    break;
                }
                // A stop noticed here drops the chunk just read before it reaches the file.
                if (read == 0 || stopped()) {
                    continue;
                }
                // Writes at an absolute offset in the file, not by appending.
                fileWriter.write(offset, buffer, 0, read);
                offset += read;
                retryPolicy.recordWritten(read);
                ProgressCallback callback = progressCallback;
                if (slice != null) {
                    // Advancing before the callbacks lets the runner see how far the range has
                    // got, and makes a retry resume after these bytes.
                    slice.advance(read);
                    if (callback != null) {
                        callback.onSliceAdded(id, slice);
                    }
                }
                if (callback != null) {
                    callback.onProgress(id, read);
                }
            }
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                DownloadLog.debug(TAG, "close " + e);
            }
        }
        // A stop during the body leaves the range partly written and result unset; run then
        // reports PAUSE or nothing.
        if (stopped()) {
            return;
        }
        // Example: range 0-999 whose stream ends after 700 bytes has 300 left and throws; run then
        // uses the mapped error code to decide whether to retry with bytes=700-999.
        if (slice != null && slice.getLength() > 0) {
            throw new IOException("stream ended with " + slice.getLength() + " bytes of " + slice + " left");
        }
        // Flushes only after a full body; COMPLETE then ends the run loop.
        fileWriter.flush();
        result = new TaskStatus(DownloadStatus.COMPLETE);
    }

    /**
     * Sleeps for the policy's delay, but stop() can wake it early. Because stopped() is checked
     * under the lock, a stop that came just before the wait is not missed.
     */
    private void waitBeforeRetry(long delay) {
        statistics.addRetry().addSleepTime(delay);
        synchronized (sleepLock) {
            try {
                if (!stopped()) {
                    sleepLock.wait(delay);
                }
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag; the run loop itself does not look at it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Drops the connection in flight and wakes a retry wait; cancel and pause set their flag
     * first, so the woken run thread sees it.
     */
    private void stop() {
        HttpRequest current = request;
        if (current != null) {
            current.disconnect();
        }
        synchronized (sleepLock) {
            sleepLock.notifyAll();
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setCallback(DetectCallback callback) {
        this.detectCallback = callback;
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    @Override
    public void cancel() {
        cancelled = true;
        stop();
    }

    @Override
    public void pause(PauseReason reason) {
        // Written before paused, so a thread that sees paused through the volatile field also sees
        // this reason.
        pauseReason = reason;
        paused = true;
        stop();
    }

    @Override
    public String getTag() {
        return "WORKER_ID=" + id + (detect ? " detect" : "") + " range=" + slice + " url=" + url + " result=" + result;
    }

    @Override
    public WorkerStatistics getLogEntry() {
        // Built again from the builder on each call, so calling it during a run gives the figures
        // so far.
        return statistics.build();
    }
}
