/*
 * Downloads one byte range of a task over HTTP, or, for a detect worker, the first full response
 * from which its range is chosen, and writes the body into a shared file writer at absolute
 * offsets. run loops over attempts: configureRequest builds each connection, redirects replace
 * url, and a 200, 201 or 206 goes to handleResponse, which checks the range headers and streams
 * chunks through a per-worker record writer. Error codes listed in retryErrorCodes sleep and
 * retry; any other code records a failure. stop and destroy may come from another thread; they set
 * flags polled throughout, cancel the live connection and interrupt a retry sleep.
 */
package com.tencent.klevin.download.manager;

import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.api.DownloadContext;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.core.store.DownloadRecordStore;
import com.tencent.klevin.download.core.store.RecordWriter;
import com.tencent.klevin.download.core.net.Connection;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.core.util.ErrorUtils;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.download.io.FileWriter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadWorker implements DownloadTask2 {

    /**
     * Supplies the settings read on every attempt: cookie, referer, POST data, custom headers,
     * host mode, progress step and detect result.
     */
    private final DownloadTask taskConfig;

    /**
     * Taken from workerIdCounter and used as the key for the record writer, listener callbacks and
     * statistics.
     */
    private final int workerId;
    private final int taskId;

    private final FileWriter outputWriter;

    /**
     * Starts as the given URL and is replaced by each redirect target, so later attempts and
     * retries reuse the last location.
     */
    private String url;
    /**
     * Counts redirects followed; run fails with -100700 once it exceeds the context's
     * getMaxRetries.
     */
    private int redirectCount;
    /**
     * A detect worker sends its first request without a Range header and gets its slice from the
     * slice factory when that response arrives.
     */
    private boolean detectWorker;

    /**
     * Set once the slice factory has been asked, so a detect worker probes only once and sends a
     * Range header on later attempts.
     */
    private boolean sliceAssigned;
    /**
     * Byte range still to fetch, advanced as bytes are written; when null, writes start at offset
     * 0 and no range checks are made.
     */
    private Range currentSlice;

    private final DownloadContext requestFactory;
    /**
     * Obtained from the context's newConfigurator in the constructor; asked before every attempt
     * whether another one is allowed, and for timeouts and retry delay.
     */
    private RetryPolicy retryPolicy;

    /**
     * Set when run starts; stop uses it to record a pause result at once for a worker that has not
     * run yet.
     */
    private boolean running;
    /**
     * Ends the run loop; both fail and complete set it, so it marks any final result rather than
     * only a failure.
     */
    private boolean failed;

    /**
     * Polled before and after each blocking step so that a stop ends reading, writing and
     * retrying; stopReason becomes the pause result.
     */
    private boolean stopped;
    private PauseReason stopReason;
    /**
     * Like stopped, but it also suppresses the final notification at the end of run.
     */
    private boolean destroyed;

    /**
     * Both listeners and the slice factory are cleared by destroy.
     */
    private CompletionListener statusListener;
    private ProgressListener progressListener;
    private SliceFactory sliceSplitter;

    /**
     * Last outcome produced by fail, complete or cancelRequest; notifyResult skips it while it is
     * still null.
     */
    private StateChange result;

    /**
     * Set at the start of run; complete subtracts it to get the total time.
     */
    private long startTime;
    /**
     * Thread executing run, kept so that stop or destroy can interrupt a retry sleep.
     */
    private Thread workerThread;
    /**
     * Process-wide counter; the first worker created gets id 1.
     */
    private static final AtomicInteger workerIdCounter = new AtomicInteger();

    /**
     * Error codes handled by retrying rather than failing; filled by the static block at the end
     * of the class.
     */
    private static final List<Integer> retryErrorCodes = new ArrayList<Integer>();

    private final DownloadLog trace = new DownloadLog();
    private final WorkerStatistics.Builder statsBuilder = new WorkerStatistics.Builder();

    /**
     * Connection of the attempt in progress; stop and destroy cancel it to unblock a pending
     * request or read.
     */
    private Connection currentRequest;

    /**
     * Takes the initial URL, the task settings, the request context, the shared file writer and an
     * optional preassigned slice; the slice may be null, as for a detect worker that receives its
     * slice later.
     */
    protected DownloadWorker(
            String url,
            DownloadTask taskConfig,
            DownloadContext requestFactory,
            FileWriter writer,
            Range slice,
            boolean detectWorker
    ) {
        this.url = url;
        this.taskId = taskConfig.getTaskId();
        this.detectWorker = detectWorker;
        this.taskConfig = taskConfig;
        this.requestFactory = requestFactory;
        this.retryPolicy = this.requestFactory.newConfigurator();

        this.workerId = workerIdCounter.incrementAndGet();
        this.outputWriter = writer;
        this.currentSlice = slice;
        
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "DownloadWorker() called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice=[" + slice + "], isDetectWorker=[" + detectWorker + "]");

        // Clears the trace and opens this worker's entry, recording the slice and the detect flag.
        trace.reset();
        trace.forWorker(workerId).begin().add("-CW", false, slice, detectWorker);

        statsBuilder.setWorkerId(workerId);
        // Statistics keep the range known at creation; handleResponse updates them once a detect
        // worker's slice is assigned.
        if (slice != null) {
            statsBuilder.setRangeStart(slice.getStart()).setRangeEnd(slice.getEnd());
        }
    }

    private void markDestroyed() {
        destroyed = true;
    }

    /**
     * Records a FAILED result with the code and message and sets the flag that ends the run loop;
     * nothing is reported until run finishes.
     */
    private void fail(int errCode, String msg) {
        failed = true;
        result = new StateChange(DownloadStatus.FAILED, new DownloadError(errCode, msg));
        trace.add("-FAILED", true, errCode, msg);
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[FAILED] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result=[" + result + "]");
    }

    /**
     * Records a COMPLETE result and the time elapsed since run started; it also sets failed, which
     * is what stops the run loop after a successful transfer.
     */
    private void complete() {
        failed = true;
        result = new StateChange(DownloadStatus.COMPLETE);
        trace.add("-SUCCESS", true);

        long usedTime = SystemClock.elapsedRealtime() - startTime;
        statsBuilder.setTotalTime(usedTime);
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[SUCCESS] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result=[" + result + "], usedTime=[" + usedTime + "]");
    }

    /**
     * Builds a PAUSE result carrying stopReason; called by stop for a worker that has not run, and
     * by run after a stopped loop, replacing any earlier result.
     */
    private void cancelRequest() {
        result = new StateChange(DownloadStatus.PAUSE, stopReason);
        trace.add("-CANCEL", true, stopReason);
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[CANCEL] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result = [" + result + "]");
    }

    /**
     * Does nothing when no listener is set, as after destroy, or when no result was produced.
     */
    private void notifyResult(StateChange result) {
        if (statusListener != null && result != null) {
            statusListener.onSliceResult(workerId, result);
        }
    }

    /**
     * Ignored once the worker is stopped or destroyed, so errors caused by cancelling the
     * connection do not become failures. Codes in retryErrorCodes go to retry, which may sleep
     * before the loop tries again; any other code fails the worker.
     */
    private void handleError(int err, String msg) {
        if (stopped || destroyed) {
            return;
        }

        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker",
                "[HDL_ERR] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId
                        + "], err=[" + err + "], msg=[" + msg + "]");

        if (retryErrorCodes.contains(err)) {
            retry();
        } else {
            fail(err, msg);
        }
    }

    /**
     * Sends nothing itself: it only fails or sleeps, and the loop in run makes the next attempt.
     */
    private void retry() {
        if (stopped || destroyed) {
            return;
        }

        // If the task's detect result is NON_SUPPORT_RESUME, the worker fails with -400005 instead
        // of retrying.
        ResumeState ret = taskConfig.getDetectResult();
        if (ret == ResumeState.NON_SUPPORT_RESUME) {
            fail(-400005, null);
            return;
        }

        // When the policy allows no more attempts, the worker fails with -100004, the same code
        // run uses before a request.
        if (!retryPolicy.canRetry()) {
            fail(-100004, null);
            return;
        }

        long sleepTime = retryPolicy.getRetryDelay();

        trace.add("-RETRY", true, redirectCount, sleepTime);
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker",
                "[RETRY] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId
                        + "], retry=[" + retryPolicy.getRetryCount() + "], sleep=[" + sleepTime + "]");
        // retrying is raised only around the sleep, so stop and destroy interrupt the thread only
        // while it sleeps; the InterruptedException is caught here and the flag cleared, and run
        // then sees stopped and exits.
        try {
            retrying = true;
            statsBuilder.addSleepTime(sleepTime).addRetry();

            Thread.sleep(sleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        retrying = false;
    }

    /**
     * Passes a slice mismatch to the completion listener along with this worker; it sets neither
     * failed nor result.
     */
    private void reportSliceError(int err, String msg) {
        trace.add("-SLICE_ERR", true, err, msg);
        if (statusListener != null) {
            final DownloadError error = new DownloadError(err, msg);
            statusListener.onSliceError(this, error);
        }
    }

    /**
     * Validates the response against the slice, then copies the body into the file, calling
     * complete at the end if still active. An exception during the copy is rethrown to run only
     * while the worker is active, so one caused by cancelling the connection is dropped.
     */
    private void handleResponse(int status, Connection.Response response) throws Exception {
        if (stopped || destroyed) {
            return;
        }

        // First response of a detect worker: the slice factory picks the slice from it, possibly
        // null, and the body is then written under that slice.
        if (detectWorker && sliceSplitter != null && !sliceAssigned) {
            currentSlice = sliceSplitter.onDetectResult(this, response, url);
            sliceAssigned = true;
            trace.add("-DO_SLICE", true, currentSlice);

            if (currentSlice != null) {
                statsBuilder.setRangeStart(currentSlice.getStart()).setRangeEnd(currentSlice.getEnd());
            }
        } else if (currentSlice != null) { // normal slice download
            // A ranged request must get 206; a 200 body starts at byte 0 and would be written at
            // the slice offset.
            if (status != 206) {
                reportSliceError(-100005, "HttpStatus Code is NOT 206");
                return;
            }

            String contentRange = response.getHeader("Content-Range");
            if (TextUtils.isEmpty(contentRange)) {
                reportSliceError(-100005, "No Content-Range Header");
                return;
            }

            // Example: slice 1000-1999 needs the lowercased header to contain "bytes 1000-1999",
            // which "bytes 1000-1999/5000" does.
            final String shouldContainRange = "bytes " + currentSlice.getStart() + "-" + currentSlice.getEnd();
            if (!contentRange.toLowerCase().contains(shouldContainRange)) {
                reportSliceError(-100005,
                        "Content-Range error:[" + contentRange + "], should:[" + shouldContainRange + "]");
                return;
            }

            // Content-Length must equal the slice's getLength exactly, so a response covering a
            // different amount is refused.
            long length = StringUtils.parseLength(response.getHeader("Content-Length"));
            if (length != currentSlice.getLength()) {
                reportSliceError(-100005,
                        "Content-Length error:[" + length + "], should:[" + currentSlice.getLength() + "]");
                return;
            }
        }

        // Rechecked after the slice factory call and the header checks, before any byte is
        // written.
        if (stopped || destroyed) {
            return;
        }

        trace.add("-H_RSP", true);

        DownloadRecordStore resourcePool = requestFactory.getDownloadRecordStore();

        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[WRITE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + currentSlice + "]");

        InputStream inputStream = response.getInputStream();

        try {
            long bytesWrittenTotal = 0;
            // With no slice, writing starts at offset 0 and thisTotal is passed to the record
            // writer as -1.
            long offset = currentSlice != null ? currentSlice.getStart() : 0;
            int transferState = 1;
            // The listener is read once into a local, so a destroy that clears the field does not
            // affect this loop.
            ProgressListener cb = progressListener;

            RecordWriter rw = resourcePool.writerFor(workerId);

            long step = taskConfig.getProgressStep();
            long checkPoint = step / 5;
            long thisTotal = currentSlice != null ? currentSlice.getLength() : -1;

            trace.add("-WRITE", false);
            long startTime = SystemClock.elapsedRealtime();
            while (!stopped && !destroyed) {
                // rw.write fills the buffer later returned by getBuffer and returns the count; -1
                // ends the body, and 0 makes the loop read again.
                int read = rw.write(inputStream, thisTotal);
                if (read == -1) {
                    break;
                }
                if (read == 0) {
                    continue;
                }

                if (stopped || destroyed) {
                    break;
                }

                Trace.beginSection("write_bytes");
                long writeStartTime = SystemClock.elapsedRealtime();
                byte[] chunk = rw.getBuffer();
                // Writes at the absolute file offset tracked here, not at the end of the writer.
                outputWriter.write(offset, chunk, 0, read);
                int written = read;
                statsBuilder.addWriteTime(SystemClock.elapsedRealtime() - writeStartTime);
                Trace.endSection();

                bytesWrittenTotal += written;
                // With a progress step of 500000, checkPoint is 100000, so transferState rises by
                // one each time a chunk pushes the total past another 100000 bytes.
                if (bytesWrittenTotal >= transferState * checkPoint) {
                    transferState++;
                }

                retryPolicy.recordWritten(written);

                if (currentSlice != null) { // slice download
                    // The slice is advanced by the bytes written and the updated slice is passed
                    // to onSliceAdded.
                    currentSlice.advance(written);
                    if (cb != null) {
                        cb.onSliceAdded(workerId, currentSlice);
                    }

                    // On completion, progress for this last chunk is reported and the loop exits,
                    // skipping the offset update and commit below.
                    if (currentSlice.isComplete()) {
                        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[SLICE_DONE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + currentSlice + "]");
                        if (cb != null) {
                            cb.onProgress(workerId, written);
                        }
                        trace.add("-SLICE_DONE", true, currentSlice);
                        break;
                    } else {
                        // Otherwise the slice's new length becomes the limit passed to the next
                        // read.
                        thisTotal = currentSlice.getLength();
                    }
                }
                offset += written;
                if (cb != null) {
                    cb.onProgress(workerId, written);
                }

                // Commit follows each chunk once it is written and reported.
                rw.commit();
            }

            trace.add("-TOTAL", true, bytesWrittenTotal);

            // Only a worker that is neither stopped nor destroyed completes. Speed is bytes per
            // millisecond: 2,000,000 bytes in 400 ms gives 5000. It is skipped when under 1 ms has
            // passed, which avoids dividing by zero.
            if (!stopped && !destroyed) {
                long totalTime = SystemClock.elapsedRealtime() - startTime;
                statsBuilder.setReadTime(rw.getElapsed());
                if (totalTime > 0) {
                    statsBuilder.setSpeed(bytesWrittenTotal / totalTime);
                }
                complete();
            }

        } catch (Exception e) {
            if (!stopped && !destroyed) {
                DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "ERR [handleResponse]", e);
                throw e;
            }
        } finally {
            inputStream.close();
            resourcePool.release(workerId);
            outputWriter.flush();
        }
    }

    /**
     * Applied to a fresh connection before each attempt, so a redirect target or a newly assigned
     * slice is used by the next request.
     */
    private void configureRequest(Connection conn) {
        conn.setUrl(url);
        conn.setConnectTimeout(retryPolicy.getConnectTimeout());
        conn.setReadTimeout(retryPolicy.getReadTimeout());

        String cookie = taskConfig.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            conn.setCookie(cookie);
        }

        final String referer = taskConfig.getReferer();
        // A referer of "-1" counts as none.
        boolean hasReferer = !TextUtils.isEmpty(referer) && !referer.equals("-1");
        if (hasReferer) {
            conn.setReferer(referer);
        }

        if (taskConfig.isPost()) {
            conn.setMethod("POST");
            conn.setBody(taskConfig.getPostData());
        } else {
            conn.setMethod("GET");
        }

        addAcceptEncoding(conn);
        addCustomHeaders(conn);

        // A detect worker without a slice asks for the whole body; otherwise the Range covers the
        // remaining slice, for example bytes=1000-1999.
        if (detectWorker && !sliceAssigned) {
            conn.removeHeader("Range");
        } else if (currentSlice != null) {
            conn.addHeader("Range", "bytes=" + currentSlice.getStart() + "-" + currentSlice.getEnd());
        }

        // The Host header comes from the task only when getHostHeaderMode returns 1; otherwise any
        // Host header is removed.
        final boolean useCustomHost = taskConfig.getHostHeaderMode() == 1;
        if (useCustomHost) {
            conn.addHeader("Host", taskConfig.getHost());
        } else {
            conn.removeHeader("Host");
        }
    }

    private void addAcceptEncoding(Connection conn) {
        conn.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * Only extension entries prefixed "httpHeader_" become headers, with the 11-character prefix
     * cut off: "httpHeader_X-Token" becomes header "X-Token". A null map adds nothing.
     */
    private void addCustomHeaders(Connection conn) {
        Map<String, String> customHeaders = taskConfig.getExtMap();
        if (customHeaders == null) {
            return;
        }
        for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
            if (entry.getKey().startsWith("httpHeader_")) {
                conn.addHeader(entry.getKey().substring(11), entry.getValue());
            }
        }
    }

    /**
     * May be called from another thread. Sets the flags the loops poll, records the pause result
     * at once if run has not started, then cancels the live connection and interrupts a retry
     * sleep so a blocked worker exits promptly.
     */
    @Override
    public void stop(PauseReason reason) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "stopWorker() TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");
        stopped = true;
        stopReason = reason;
        trace.add("-SW", true, reason);

        if (!running) { // 开始执行前就被暂停
            cancelRequest();
        }
        // disconnect HttpConnection Immediately
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        if (retrying && workerThread != null) { // 正睡眠中
            workerThread.interrupt();
        }
    }

    @Override
    public void setSliceFactory(SliceFactory splitter) {
        this.sliceSplitter = splitter;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public int getId() {
        return workerId;
    }

    /**
     * Like stop but records no pause result and drops all listeners, and run then ends without
     * notifying anyone.
     */
    @Override
    public void destroy() {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[DESTROY_WORKER] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");

        trace.add("-DW", true);

        statusListener = null;
        progressListener = null;
        sliceSplitter = null;

        markDestroyed();

        if (currentRequest != null) { // disconnect HttpConnection Immediately
            currentRequest.cancel();
        }

        if (retrying && workerThread != null) { // 正睡眠中
            workerThread.interrupt();
        }
    }

    @Override
    public StringBuffer getDebugInfo() {
        return trace.dump();
    }

    /**
     * Builds a snapshot of the statistics gathered so far, so it reflects partial progress if
     * called mid-run.
     */
    @Override
    public WorkerStatistics getRecord() {
        return statsBuilder.build();
    }

    /**
     * volatile so that stop and destroy on another thread see whether run is sleeping in retry.
     */
    private volatile boolean retrying;

    /**
     * Drives attempts until a final result, a stop or a destroy. Each pass checks the redirect and
     * retry limits, then configures and executes a new connection. Redirects update url and loop;
     * 200, 201 and 206 go to handleResponse; any other status fails with the status as its code.
     * Exceptions become error codes, handled after the connection is cancelled.
     */
    @Override
    public void run() {
        try {
            workerThread = Thread.currentThread();
            startTime = SystemClock.elapsedRealtime();
            trace.add("-RUN", true);

            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[RUNNING] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], thread = [" + workerThread.getName()
                    + "], startTime =[" + startTime + "]");

            // Set after workerThread and startTime; a stop before this point records its own pause
            // result.
            running = true;

            int errCode = 0;
            String errMsg = null;

            while (!stopped && !destroyed) {

                // Redirects are limited by the context's getMaxRetries value; going past it
                // fails with -100700.
                if (redirectCount > requestFactory.getMaxRetries()) {
                    fail(-100700, null);
                    break;
                }

                if (!retryPolicy.canRetry()) {
                    fail(-100004, null);
                    break;
                }

                // Each attempt takes a new connection, and currentRequest points at it so stop can
                // cancel it.
                Connection httpConnection = requestFactory.getHttpClient();
                configureRequest(httpConnection);
                errCode = 0;
                errMsg = null;
                currentRequest = httpConnection;
                try {
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], url = [" + url + "]");
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], headers=[" + httpConnection.getHeaders() + "]");
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], cookie=[" + (TextUtils.isEmpty(httpConnection.getCookie()) ? "" : "***") + "]");
                    trace.add("-REQ", true, httpConnection.getHeaders(), "cookie=" + (TextUtils.isEmpty(httpConnection.getCookie()) ? "" : "***"));

                    long startTime = SystemClock.elapsedRealtime();
                    Connection.Response response = httpConnection.execute();
                    // Breaking here goes on to the pause/result reporting after the loop, and the
                    // finally block below still disconnects.
                    if (stopped || destroyed) {
                        break;
                    }

                    long usedTime = SystemClock.elapsedRealtime() - startTime;
                    statsBuilder.addConnTime(usedTime);
                    retryPolicy.recordConnectTime(usedTime);

                    // A null response fails the worker with -100003.
                    if (response == null) {
                        fail(-100003, null);
                        break;
                    }

                    int status = response.getStatusCode();
                    trace.add("-RSP", true, status, response.getHeaders());

                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[ <<< RSP <<< ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], httpCode = [" + status + "]");
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[ <<< RSP <<< ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], headers=[" + response.getHeaders() + "]");

                    // The new location is applied by configureRequest on the next pass, and the
                    // check at the top of the loop limits redirectCount.
                    if (StringUtils.isRedirect(status)) { // 需要重定向,继续请求新地址
                        redirectCount++;
                        url = response.getRedirectUrl();
                        trace.add("-302", false, url);
                        statsBuilder.setRedirectCount(redirectCount);
                        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "[REDIRECT] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], location = [" + url + "]");
                        continue;
                    }

                    if (status == 200
                            || status == 201
                            || status == 206) {

                        handleResponse(status, response);

                    } else { // 不需要处理的状态码直接返回失败
                        // Example: a 404 fails the worker with 404 as its error code.
                        fail(status, null);
                    }

                } catch (Exception e) {
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownloadWorker", "ERR [run]", e);
                    // ErrorUtils maps the exception to a code and message; a code of 0 below means
                    // the attempt raised nothing.
                    errCode = ErrorUtils.getErrorCode(e);
                    errMsg = ErrorUtils.getErrorMessage(e);
                } finally {
                    // Disconnects after every attempt, including a finished download and a
                    // redirect.
                    httpConnection.cancel();
                }

                if (errCode != 0) {
                    handleError(errCode, errMsg);
                }

                // Both fail and complete set failed, so either ends the loop; after a retry sleep
                // it stays clear and the loop tries again.
                if (failed) { // 已完成或失败，直接返回
                    break;
                }
            }

        } catch (Throwable t) {
            KlevinManager.reportException(t);
            return;
        }

        try {
            // A stopped worker reports PAUSE with its reason even if a result was recorded before
            // the stop.
            if (stopped) { // 已被主动停止,返回暂停状态
                cancelRequest();
            }

            if (!destroyed) {
                notifyResult(result);
            }
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }

    // 这些错误码会触发重试
    static {
        // -1 is included too, so an exception that ErrorUtils maps to -1 is retried.
        retryErrorCodes.add(-100100);
        retryErrorCodes.add(-100002);
        retryErrorCodes.add(-400002);
        retryErrorCodes.add(-400003);
        retryErrorCodes.add(-100500);
        retryErrorCodes.add(-1);
    }
}
