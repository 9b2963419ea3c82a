/*
 * Runs one download task by opening the target file writer, building download workers, and running
 * them on the thread policy's executor. With no usable resume data, a single detection worker
 * probes the URL first. onDetectResult then splits the file into ranges and starts one more worker
 * per extra range. Workers report back through onSliceAdded, onProgress, onSliceError and
 * onSliceResult, and the merged result becomes COMPLETE, PAUSE or FAILED once the last one
 * finishes. A failure can restart everything at stage 1 (HTTP DNS host) or stage 2 (retry URL).
 * The constructor only builds workers, so start() must be called to run them.
 */
package com.tencent.klevin.download.manager;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.api.DownloadContext;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.core.dns.DnsResolver;
import com.tencent.klevin.download.core.net.Connection;
import com.tencent.klevin.download.core.net.NetworkType;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.SpeedCounter;
import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.download.io.FileWriter;
import com.tencent.klevin.download.io.FileWriterImpl;
import com.tencent.klevin.download.database.TaskDao;
import com.tencent.klevin.download.DownloadException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static com.tencent.klevin.download.apkdownloader.DownloadStatus.COMPLETE;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.FAILED;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.PAUSE;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.PROGRESS;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.START;

/**
 * Each worker it creates gets this runner as its slice factory, progress listener and completion
 * listener, so all worker events funnel back into this object.
 */
public class DownloadRunner implements Worker, DownloadTask2.SliceFactory, DownloadTask2.ProgressListener, DownloadTask2.CompletionListener {

    private static final String TAG = "KLEVINSDK_DOWNLOAD::DownloadRunner";

    private final DownloadTask task;
    private final int taskId;
    private final DownloadContext config;
    private final FileWriter fileWriter;
    private final WorkerListener callbackDispatcher;
    /**
     * Ranges restored from storage or produced by detection. When non-empty, startWorkers takes
     * the resume path instead of creating a detection worker.
     */
    private final List<Range> sliceList = new ArrayList<>();
    /**
     * Live workers keyed by worker id. A worker missing from this map counts as finished or
     * stopped, and its later results and slice errors are ignored; an empty map after a removal
     * triggers the final merge.
     */
    private final SparseArray<DownloadTask2> workers = new SparseArray<>();
    /**
     * Per-worker outcomes collected until the last worker reports. It is cleared after each merge
     * and when all workers are torn down.
     */
    private final List<StateChange> results = new ArrayList<>();
    /**
     * Collects retry diagnostics and each worker's debug info; it is copied into the task log when
     * the task reaches FAILED or COMPLETE.
     */
    private final StringBuffer logBuffer = new StringBuffer();
    private final DownloadSummary.Builder statistics = new DownloadSummary.Builder();
    private final SpeedCounter speedMeter = new SpeedCounter();
    /**
     * 本地统计的下载文件大小
     */
    private AtomicLong downloadedBytes = new AtomicLong();
    private Listener listener;
    private TaskDao taskStore;
    /**
     * Time of the last PROGRESS event, used to throttle progress events to at most one per 300 ms.
     */
    private long lastProgressTime;
    /**
     * Set once in the constructor, so the cost reported by reportStatistics covers any retries as
     * well.
     */
    private long startTime = 0;

    /**
     * Network type captured each time workers are built; a failure is retried only if the network
     * is still the same.
     */
    private NetworkType networkType;

    /**
     * Stored ranges are kept only when the target file already exists with data; otherwise they
     * are deleted so the download restarts from scratch. If opening the writer fails, the failure
     * is routed as -300000, which skips retries. Because no listener has been set yet, only the
     * event dispatcher hears of it, and the exception is rethrown.
     */
    DownloadRunner(DownloadTask task, List<Range> sliceList, DownloadContext config, TaskDao taskStore) {
        this.task = task;
        this.taskId = task.getTaskId();
        this.config = config;
        this.callbackDispatcher = config.getEventDispatcher();
        this.fileWriter = new FileWriterImpl(taskId);
        this.taskStore = taskStore;

        DownloadLog.info(TAG, "create DownloadRunner sliceList=[" + sliceList + "], " + task);
        //如果有分片且文件存在, 不清空
        if (sliceList != null && !sliceList.isEmpty()) {
            boolean checkWriteFile = hasCompletedFile(task);
            DownloadLog.info(TAG, "create DownloadRunner checkWriteFile=[" + checkWriteFile + "], " + task);

            if (checkWriteFile) {
                this.sliceList.addAll(sliceList);
            } else {
                taskStore.removeSlices(taskId);
            }
        }
        try {
            ensureFileWriter();
        } catch (DownloadException e) {
            handleRunnerError(-300000, e.getMessage());
            throw e;
        }
        statistics.setTask(task);
        startTime = SystemClock.elapsedRealtime();
        logBuffer.setLength(0);
        startWorkers(false);
    }

    /**
     * 检查文件是否存在
     * @param task 任务对象
     * @return true 文件存在且不为空，false 文件不存在或为空
     */
    private boolean hasCompletedFile(DownloadTask task) {
        // Creates the save directory as a side effect. Returns false for an empty save dir, a
        // missing file, a zero-length file, or any exception.
        String name =task.getFileName();
        String path = task.getSaveDir();
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            dir.mkdirs();
            File file = new File(dir, name);
            try {
                if (!file.exists()){
                    return false;
                }
                long fileRealSize = file.length();
                return fileRealSize > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Opens the writer on saveDir/fileName; when the save dir is empty nothing is opened and no
     * error is raised. It is called again after the file name is learned and before each retry.
     */
    private void ensureFileWriter() {
        String name = task.getFileName();
        String path = task.getSaveDir();
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            dir.mkdirs();
            File file = new File(dir, name);
            try {
                fileWriter.open(file);
            } catch (DownloadException e) {
                DownloadLog.info(TAG, "ERR [ensureFileWriter] taskId=[" + taskId + "]", e);
                throw e;
            }
        }
    }

    /**
     * Builds workers without running them unless startNow is true. There are three cases. With
     * stored ranges and a resumable state, there is one worker per range. With stored ranges and
     * NON_SUPPORT_RESUME, there is one whole-file worker with a null range. Otherwise there is one
     * detection worker, whose last argument is true.
     */
    private void startWorkers(boolean startNow) {
        ResumeState detectResult = task.getDetectResult();
        networkType = config.getFileHelper().getNetworkType();

        if (detectResult != ResumeState.NONE && !sliceList.isEmpty()) {
            if (detectResult == ResumeState.NON_SUPPORT_RESUME) {
                task.setDownloadedBytes(0);
                DownloadTask2 worker = new DownloadWorker(task.getUrl(), task, config, fileWriter, null, false);
                bindWorkerListeners(worker);
                synchronized (workers) {
                    workers.put(worker.getId(), worker);
                }
                if (startNow) {
                    config.getThreadPolicy().execute(worker);
                }
            } else {
                startSliceWorkers(sliceList, startNow);
            }
        } else {
            DownloadLog.info(TAG, "init Detect worker TASK_ID=[" + taskId + "]");
            sliceList.clear();
            task.setDownloadedBytes(0);

            // A stale resume state is reset and its stored slices are dropped, so onDetectResult
            // starts from fresh ranges.
            if (detectResult != ResumeState.NONE) {
                task.setResumeState(ResumeState.NONE);
                taskStore.removeSlices(taskId);
            }
            DownloadTask2 worker = new DownloadWorker(task.getUrl(), task, config, fileWriter, null, true);
            bindWorkerListeners(worker);
            synchronized (workers) {
                workers.put(worker.getId(), worker);
            }
            if (startNow) {
                config.getThreadPolicy().execute(worker);
            }
        }
        // Reseeds the running byte counter from the task, so later onProgress increments add on
        // top of what the task already reports.
        downloadedBytes.set(task.getDownloadSize());
    }

    /**
     * Used for resumed ranges and, from onDetectResult, for every range after the first one that
     * the detecting worker keeps.
     */
    private void startSliceWorkers(List<Range> sliceList, boolean startNow) {
        DownloadLog.info(TAG, "initWorkerList() called with: sliceList=[" + sliceList + "], startNow=[" + startNow + "], TASK_ID=[" + taskId + "]");
        for (Range it : sliceList) {
            DownloadTask2 worker = new DownloadWorker(task.getUrl(), task, config, fileWriter, it, false);
            bindWorkerListeners(worker);
            synchronized (workers) {
                workers.put(worker.getId(), worker);
            }
            if (startNow) {
                config.getThreadPolicy().execute(worker);
            }
        }
    }

    /**
     * Wraps the code in a FAILED result and sends it through handleResult, so any code other than
     * -300000 may still lead to a URL retry. For example, -400004 goes to retryUrl.
     */
    private void handleRunnerError(int errCode, String msg) {
        DownloadLog.error(TAG, "handleRunnerError with: errCode=[" + errCode + "], msg=[" + msg + "], TASK_ID=[" + taskId + "]");
        DownloadError error = new DownloadError(errCode, msg);
        StateChange state = new StateChange(DownloadStatus.FAILED, error);
        handleResult(state);
    }

    private void bindWorkerListeners(DownloadTask2 worker) {
        worker.setSliceFactory(this);
        worker.setProgressListener(this);
        worker.setCompletionListener(this);
    }

    /**
     * The workers lock is held for the whole loop, so callbacks run while no other thread can add
     * or remove workers; null entries are skipped.
     */
    private void forEachWorker(WorkerCallback callback) {
        synchronized (workers) {
            int size = workers.size();
            if (callback != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    DownloadTask2 worker = workers.valueAt(i);
                    if (worker != null) {
                        callback.accept(worker);
                    }
                }
            }
        }
    }

    /**
     * Listener callbacks run before task.setState, so during them the task still holds its
     * previous state. START and PROGRESS reach only the event dispatcher, while terminal states
     * also reset the speed meter. FAILED and COMPLETE also store the accumulated log on the task.
     */
    private void notifyState(DownloadStatus state, StateChange result) {
        Listener listener = this.listener;
        if (listener != null) {
            if (state == COMPLETE) {
                listener.onComplete(this, task);
                if (config.getDownloadHook() != null) {
                    config.getDownloadHook().onFileUpdated(task.getFilePath());
                }
            } else if (state == PAUSE) {
                listener.onStopped(this, task, result == null ? null : result.cancelReason);
            } else if (state == FAILED) {
                listener.onError(this, task, result == null ? null : result.error);
            }
        }
        if (state == COMPLETE || state == DownloadStatus.PAUSE || state == FAILED) {
            speedMeter.reset();

            if (state == FAILED || state == COMPLETE) {
                logBuffer.append("stage=[").append(task.getStage()).append("]");
                task.setLog(logBuffer.toString());
            }
        }

        if (state == FAILED) {
            task.setError(result == null? null : result.error);
        }

        task.setState(state);
        if (result != null && state == PAUSE) {
            task.setPauseReason(result.cancelReason);
        }
        callbackDispatcher.onStateChanged(state, task);
    }

    /**
     * The worker is unmapped before it is destroyed, so anything it reports afterwards is dropped
     * by onSliceResult and onSliceError.
     */
    private void removeWorker(DownloadTask2 worker) {
        synchronized (workers) {
            workers.remove(worker.getId());
        }
        worker.destroy();
    }

    /**
     * Clearing the map makes callbacks from the destroyed workers count as stale, and clearing
     * results keeps their earlier outcomes out of the next merge.
     */
    private void stopAllWorkers() {
        forEachWorker(new WorkerCallback() {
            @Override
            public void accept(DownloadTask2 worker) {
                worker.destroy();
            }
        });
        synchronized (workers) {
            workers.clear();
        }
        synchronized (results) {
            results.clear();
        }
    }

    /**
     * An empty list yields FAILED -400001. Weights are 1 for COMPLETE, 10 for PAUSE, 100 for
     * FAILED and 1000 for anything else, such as PROGRESS. Because any non-complete state adds at
     * least 10, the sum equals the list size only when every result is COMPLETE. For example, two
     * completes give a sum of 2 for a size of 2. For each kind, the last result seen is the one
     * kept.
     */
    private StateChange mergeResults(List<StateChange> results) {
        StateChange mergedResult = null;
        StateChange backupResult = null;
        StateChange stopResult = null;
        int totalSum = 0;
        boolean hasUnknown = false;

        if (results.isEmpty()) {
            return new StateChange(DownloadStatus.FAILED, new DownloadError(-400001, "Download Result List is NUll"));
        }

        final int resultSize = results.size();
        for (StateChange result : results) {
            if (result.status == COMPLETE) {
                totalSum += 1;
                mergedResult = result;
            } else if (result.status == PAUSE) {
                totalSum += 10;
                stopResult = result;
            } else if (result.status == FAILED) {
                totalSum += 100;
                backupResult = result;
            } else {
                totalSum += 1000;
                hasUnknown = true;
            }
        }

        StateChange result;
        // Checks run from worst to best. Any unknown state wins, then any failure, then
        // all-complete, else pause. With three workers where two complete and one pauses, none
        // failed and the sum 12 is not equal to 3, so the pause result is returned.
        if (hasUnknown) {
            result = new StateChange(DownloadStatus.FAILED, new DownloadError(-400001, "Unknown Worker Result"));
        } else if (backupResult != null) {
            result = backupResult;
        } else if (totalSum == resultSize) {
            result = mergedResult;
        } else {
            result = stopResult;
        }

        if (result == null) {
            result = new StateChange(DownloadStatus.FAILED, new DownloadError(-400001, "MC cal value:" + totalSum + ", size:" + resultSize));
        }
        return result;
    }

    /**
     * The speed divides bytes by milliseconds before multiplying, so it truncates. For example,
     * 5500 bytes in 2000 ms gives 5500/2000=2, then 2*1000=2000 bytes per second. A zero cost
     * skips the division.
     */
    private void reportStatistics() {
        long cost = SystemClock.elapsedRealtime() - startTime;
        statistics.setCost(cost);
        if (cost > 0) {
            statistics.setSpeed(task.getDownloadSize() / cost * 1000);
        }
        statistics.build().printSummary();
    }

    /**
     * Stage 2 means the retry URL was already used, so no second retry happens. The retry also
     * requires a non-empty retry URL, zero downloaded bytes, and a URL that differs from both the
     * current and the original URL. Dropping slices and setting resume state NONE makes
     * startWorkers begin again with a detection worker. Returns true only when workers were
     * restarted.
     */
    private boolean retryUrl() {
        logBuffer.append("\n[DO-URL-RETRY] before_stage=[").append(task.getStage()).append("], size=[").append(task.getDownloadSize()).append("]");
        if (task.getStage() == 2) {
            return false;
        }
        String retryUrl = task.getRetryUrl();
        if (!TextUtils.isEmpty(retryUrl) && task.getDownloadSize() == 0) {
            logBuffer.append("-url[").append(retryUrl).append("]");
            if (!TextUtils.isEmpty(retryUrl)
                    && !retryUrl.equals(task.getUrl())
                    && !retryUrl.equals(task.getOriginalUrl())) {
                logBuffer.append("-retry_check");
                try {
                    ensureFileWriter();
                } catch (DownloadException e) {
                    logBuffer.append("-ex[").append(e.getMessage()).append("]");
                    return false;
                }
                task.setCurrentUrl(retryUrl);
                taskStore.removeSlices(taskId);
                task.setResumeState(ResumeState.NONE);
                task.setStage(2);
                DownloadLog.info(TAG, "[RETRY_URL] TASK_ID=[" + taskId + "]" + ", url=[" + retryUrl + "]");
                logBuffer.append("-ok\n");
                startWorkers(true);
                return true;
            }
        }
        logBuffer.append("-failed\n");
        return false;
    }

    /**
     * Codes -100300 and -100400 try HTTP DNS, -300000 (file writer errors) is never retried, and
     * any other code tries the retry URL. A null result or null error is not retried. Without a
     * retry, the stage is reset to the original URL before FAILED is reported.
     */
    private void handleResult(StateChange result) {
        boolean retryAction = false;
        if (result != null && result.error != null) {
            int errCode = result.error.code;
            if (errCode == -100300 || errCode == -100400) {
                retryAction = tryHttpDns();
            } else if (errCode != -300000) {
                retryAction = retryUrl();
            }
        }
        if (!retryAction) {
            if (task.getStage() != 0) {
                resetStage();
            }
            notifyState(FAILED, result);
        }
    }

    /**
     * Clears the DNS host and restores the original URL, so the next run begins at stage 0.
     */
    private void resetStage() {
        task.setHost("");
        task.setCurrentUrl(task.getOriginalUrl());
        task.setStage(0);
        DownloadLog.info(TAG, "resetStage TASK_ID=[" + taskId + "]");
    }

    /**
     * Stage 1 means the DNS-resolved URL is already in use, so a second attempt is refused. Any
     * empty value along the chain (URL, host, resolved target, rewritten URL), or a missing
     * resolver, aborts with false. On success the original host is kept on the task, the URL has
     * its host replaced by the resolved target, progress and slices are reset, and workers restart
     * with detection.
     */
    private boolean tryHttpDns() {
        DownloadLog.info(TAG, "tryUseHttpDNS TASK_ID=["  + taskId + "]");
        boolean usingHttpDns = task.getStage() == 1;
        logBuffer.append("\n").append("[DO-USE-HTTP-DNS] usingHttpDns:[").append(usingHttpDns).append("],before_stage:[").append(task.getStage()).append("]");
        if (usingHttpDns) {
            return false;
        }
        String rawUrl = task.getUrl();
        logBuffer.append(",rUrl:[").append(rawUrl).append("]");
        if (TextUtils.isEmpty(rawUrl)) {
            return false;
        }
        String host = StringUtils.extractHost(rawUrl);
        logBuffer.append(",host:[").append(host).append("]");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        DnsResolver dnsResolver = config.getDownloadPipeline();
        if (dnsResolver == null) {
            return false;
        }
        String target = dnsResolver.resolve(host);
        logBuffer.append(",dns_query:[").append(target).append("]");
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String finalUrl = StringUtils.replaceHost(rawUrl, target);
        logBuffer.append(",newUrl:[").append(finalUrl).append("]");
        if (TextUtils.isEmpty(finalUrl)) {
            return false;
        }
        try {
            ensureFileWriter();
        } catch (DownloadException e) {
            logBuffer.append("-ex[").append(e.getMessage()).append("]");
            return false;
        }
        task.setHost(host);
        task.setCurrentUrl(finalUrl);
        task.setStage(1);
        taskStore.removeSlices(taskId);
        task.setDownloadedBytes(0);
        task.setResumeState(ResumeState.NONE);
        DownloadLog.info(TAG, "[HTTP_DNS] TASK_ID=[" + taskId + "]" + ", host=[" + host + "], ip=[" + target + "], finalUrl=[" + finalUrl + "]");
        logBuffer.append(",after_stage:[").append(task.getStage()).append("]\n");
        startWorkers(true);
        return true;
    }

    /**
     * Exceptions are swallowed so a failed close does not stop the merge or the cancel.
     */
    private void closeWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearResults() {
        synchronized (results) {
            results.clear();
        }
    }

    /**
     * Clears any pause reason and emits START, then runs every worker currently in the map.
     * Workers added later by onDetectResult are run as they are created.
     */
    @Override
    public void start() {
        DownloadLog.info(TAG, "start() called TASK_ID=[" + taskId + "]");
        task.setPauseReason(PauseReason.NONE);
        notifyState(START, null);
        final TaskExecutor executor = config.getThreadPolicy();
        if (executor != null) {
            forEachWorker(new WorkerCallback() {
                @Override
                public void accept(DownloadTask2 worker) {
                    executor.execute(worker);
                }
            });
        }
    }

    /**
     * Only asks workers to stop; each one reports through onSliceResult, and the merge yields
     * PAUSE unless some worker failed.
     */
    @Override
    public void stop(final PauseReason reason) {
        DownloadLog.info(TAG, "pause() called TASK_ID=[" + taskId + "]" + ", pauseReason=[" + reason + "]");

        forEachWorker(new WorkerCallback() {
            @Override
            public void accept(DownloadTask2 worker) {
                worker.stop(reason);
            }
        });
    }

    /**
     * The listener is cleared first so no terminal callback reaches it. Workers are destroyed but
     * stay in the map, and the writer is closed.
     */
    @Override
    public void cancel() {
        DownloadLog.info(TAG, "destroy() called TASK_ID=[" + taskId + "]");
        listener = null;
        forEachWorker(new WorkerCallback() {
            @Override
            public void accept(DownloadTask2 worker) {
                worker.destroy();
            }
        });
        closeWriter();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public DownloadTask getTask() {
        return task;
    }

    @Override
    public Range onDetectResult(DownloadTask2 worker, Connection.Response response, String url) {
        DownloadLog.info(TAG, "onDownloadDetectResult() called with: worker=[" + worker.getId() + "], TASK_ID=[" + taskId + "], downloadUrl=[" + url + "]");
        if (response != null) {
            long retSize = StringUtils.parseLength(response.getHeader("Content-Length"));
            if (task.getType() == DownloadPriority.APK) {
                long defAntiHijackSize = StringUtils.getDefaultSize();
                // Needs free space of twice the reported length. The detecting worker is removed
                // before the error so its own later result is ignored.
                if (config.getDownloadHook() != null && !config.getDownloadHook().isSpaceAvailable(task.getSaveDir(), retSize * 2)) {
                    removeWorker(worker);
                    handleRunnerError(-300010,
                            "ANTI_HIJACK need=[" + defAntiHijackSize + "],act=[" + retSize + "]");
                    return null;
                }
            }
            String encoding = response.getHeader("Content-Encoding");
            // A compressed body makes Content-Length unusable as the file size, so the length is
            // forced to -1, which marks the download as non-resumable.
            if (!TextUtils.isEmpty(encoding) && (encoding.toLowerCase().contains("gzip") || encoding.toLowerCase().contains("deflate"))){
                retSize = -1;
            }

            long antiHijackSize = task.getRemoteFileSize();
            DownloadLog.info(TAG, "onDownloadDetectResult CHECK_ANTI_HIJACK with: worker=["
                    + worker.getId() + "], TASK_ID=[" + taskId + "], "
                    + "downloadUrl=[" + url + "], retSize=[" + retSize + "], antiSize=[" + antiHijackSize + "]");
            // A length below -1 gives -1, exactly -1 gives 0, and anything else gives 1. Only 0
            // skips the size check and the range split.
            int compareFlag = retSize < -1 ? -1 : retSize == -1 ? 0 : 1;
            // When an expected size is known, it must match the reported length. For example, an
            // expected 1000 against a header of 900 fails with -400004, while a gzip response with
            // length -1 skips the check.
            if (compareFlag != 0 && antiHijackSize > 0 && antiHijackSize != retSize) {
                removeWorker(worker);
                handleRunnerError(-400004, "ANTI_HIJACK need=[" + antiHijackSize + "],act=[" + retSize + "]");
                return null;
            }

            // The name is built from the URL and headers only when the task has none, and the
            // writer is opened once the name is known.
            if (TextUtils.isEmpty(task.getFileName())) {
                String originName = StringUtils.buildFileName(url, response.getHeader("Content-Disposition"), StringUtils.normalizeMimeType(
                        response.getHeader("Content-Type")));
                String savedFileName =  StringUtils.sanitizeFileName(originName);
                task.setFileName(savedFileName);
                try {
                    ensureFileWriter();
                } catch (Exception e) {
                    removeWorker(worker);
                    handleRunnerError(-300000, e.getMessage());
                    return null;
                }
            }
            String etag = response.getHeader("ETag");
            if (!TextUtils.isEmpty(etag)) {
                task.setEtag(etag);
            }
            //不支持分片
            if (compareFlag == 0) {
                task.setResumeState(ResumeState.NON_SUPPORT_RESUME);
            } else {
                task.setSize(retSize);
                task.setResumeState(ResumeState.SUPPORT_RESUME);

                // Every range is added to sliceList and saved before the first is removed. The
                // detecting worker keeps that first range, and a new, immediately started worker
                // takes each remaining range. An empty split returns null.
                List<Range> list = taskStore.getSlices(taskId, 0, retSize);
                if (list.size() >= 1) {
                    if (!TextUtils.isEmpty(url)) {
                        task.setCurrentUrl(url);
                    }
                    sliceList.addAll(list);
                    taskStore.saveSlices(this.taskId, list);
                    Range runnerRange = list.remove(0);
                    if (!list.isEmpty()) {
                        startSliceWorkers(list, true);
                    }
                    return runnerRange;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void onSliceError(DownloadTask2 worker, DownloadError error) {
        DownloadLog.error(TAG, "[SLICE_ERROR] " + error + " TASK_ID=[" + taskId + "]" + ", "
                + "WORKER_ID=[" + worker.getId() + "]");
        synchronized (workers) {
            if (workers.indexOfKey(worker.getId()) == -1) {
                DownloadLog.error(TAG, "[SLICE_ERROR_IGNORE] " + error + " TASK_ID=[" + taskId + "]" + ", "
                        + "WORKER_ID=[" + worker.getId() + "]");
                return;
            }
        }
        stopAllWorkers();
        clearResults();
        taskStore.removeSlices(taskId);
        task.setResumeState(ResumeState.NON_SUPPORT_RESUME);
        startWorkers(true);
    }

    @Override
    public synchronized void onProgress(@SuppressWarnings("unused") int taskId, long increment) {
        long downloaded = downloadedBytes.addAndGet(increment);
        task.setDownloadedBytes(downloaded);
        speedMeter.addBytes(increment);
        long now = SystemClock.elapsedRealtime();
        if (now - lastProgressTime > 300L) {
            notifyState(PROGRESS, null);
            task.setSpeed(speedMeter.getSpeed());
            lastProgressTime = now;
        }
    }

    @Override
    public synchronized void onSliceAdded(@SuppressWarnings("unused") int workerId, Range slice) {
        taskStore.saveSlice(this.taskId, slice);
    }

    @Override
    public synchronized void onSliceResult(int workerId, StateChange result) {
        DownloadLog.info(TAG, "onDownloadResult() called with: TASK_ID=[" + taskId + "]" + ", "
                + "WORKER_ID=[" + workerId + "], result=[" + result + "], size=[" + downloadedBytes.get() + "]");
        // A finishing worker is removed from the map. The merge step runs only when the last
        // worker has reported. A worker no longer in the map was stopped, so its result is dropped.
        synchronized (workers) {
            DownloadTask2 worker = workers.get(workerId);
            if (worker != null) {
                if (result != null) {
                    synchronized (results) {
                        results.add(result);
                    }
                }
                worker.destroy();

                logBuffer.append("[").append(worker.getDebugInfo()).append("]").append("\n");
                workers.remove(workerId);

                statistics.addSlice(worker.getRecord());
            }

            if (workers.size() != 0) {
                return;
            }
        }
        // The writer is closed before renaming. Results are copied under their lock, so the merge
        // works on a stable list.
        closeWriter();
        List<StateChange> rs;
        synchronized (results) {
            rs = new ArrayList<>(results);
        }
        StateChange newStatus = mergeResults(rs);

        if (newStatus.status == COMPLETE) {
            DownloadError renameError = new DownloadError(-300001, "default");
            boolean renameSuccess;
            try {
                // If the rename throws, the download still counts as complete when a file already
                // sits at the final path with exactly the downloaded size. Otherwise the
                // exception's code becomes the failure.
                renameSuccess = fileWriter.renameTo(task.getFilePath());
            } catch (DownloadException e) {
                File file = new File(task.getFilePath());
                if (file.exists() && file.isFile() && file.length() == task.getDownloadSize()) {
                    renameSuccess = true;
                } else {
                    DownloadLog.info(TAG, "Err rename error:", e);
                    renameSuccess = false;
                    renameError = new DownloadError(e.getErrorCode(), e.getMessage());
                }
            }

            if (renameSuccess) {
                task.setFinishTime(System.currentTimeMillis());
                notifyState(COMPLETE, null);
                reportStatistics();
            } else {
                result = new StateChange(FAILED, renameError);
                notifyState(FAILED, result);
            }
        } else if (newStatus.status == DownloadStatus.PAUSE) {
            notifyState(newStatus.status, newStatus);
        } else if (newStatus.status == FAILED) {
            // A failure is retried only if the network is present and unchanged since workers were
            // built; otherwise it is reported as a PAUSE with reason NO_NETWORK.
            NetworkType currentNet = config.getFileHelper().getNetworkType();
            if (currentNet != NetworkType.NO_NETWORK && networkType == currentNet) {
                handleResult(newStatus);
            } else {
                notifyState(PAUSE, new StateChange(PAUSE, PauseReason.NO_NETWORK));
            }
        }
        clearResults();
    }

    /**
     * Action applied to each live worker by forEachWorker while the workers lock is held.
     */
    private interface WorkerCallback {
        void accept(DownloadTask2 thread);
    }
}
