/*
 * Runs one download task by managing a set of workers that all write through one shared file
 * writer. Construction opens the target file, keeps stored segments only when a non-empty file
 * already exists, and creates workers without starting them; start() then submits every registered
 * worker to the executor. A first run uses one detect worker whose response, handled in
 * onDetectResult, fixes the size, the resume mode and the segments, while a resumable run gets one
 * worker per segment. Workers report back through the progress, slice, error and result callbacks.
 * When the last registered worker reports, the results are merged and the task is completed,
 * paused or failed, or retried through HttpDNS or a retry URL, which rebuilds the workers from
 * scratch.
 */
package com.tencent.klevin.download;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.env.DownloadEnv;
import com.tencent.klevin.download.DownloadSummary.SummaryBuilder;
import com.tencent.klevin.download.db.DownloadTaskDao;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.io.FileWriter;
import com.tencent.klevin.download.io.FileWriterImpl;
import com.tencent.klevin.download.network.HttpRequest.HttpResponse;
import com.tencent.klevin.download.network.NetworkType;
import com.tencent.klevin.download.notification.DownloadNotification;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.SpeedCounter;
import com.tencent.klevin.download.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static com.tencent.klevin.download.apkdownloader.DownloadStatus.COMPLETE;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.FAILED;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.PAUSE;
import static com.tencent.klevin.download.apkdownloader.DownloadStatus.START;

/**
 * 模式对象：它负责一个下载任务的真正执行。
 * <ul>
 * 它将根据任务的当前状态管理若干个{@link FileWorker}（首次下载时其中一个用于探测）来协调下载任务的执行，并根据执行结果汇总后，再抛出给回调监听器。
 * </ul>
 */
class DownloadRunner implements TaskRunner, DownloadWorker.DetectCallback, DownloadWorker.ErrorCallback, DownloadWorker.ProgressCallback {

    private static final String TAG = "KLEVIN_DOWN::DownloadRunner";

    /**
     * 分段列表
     */
    private final List<Range> slices = new ArrayList<>();
    private final int taskId;
    private final CallbackDispatcher reporter;
    private final DownloadTask task;
    private final DownloadEnv env;
    /**
     * Shared by every worker. prepareFile opens it, and closeWriter closes it when the last worker
     * reports or on destroy.
     */
    private final FileWriter fileWriter;
    /**
     * Running byte total across all workers. initWorkers seeds it from the task's downloaded bytes and
     * onProgress adds each worker's chunk to it.
     */
    private AtomicLong downloadedBytes = new AtomicLong();
    /**
     * Collects stage and retry notes. It is copied into the task log only on FAILED or COMPLETE.
     */
    private final StringBuffer logBuffer = new StringBuffer();
    /**
     * Collects each finished worker's log entry. It is built and reported only after a successful
     * completion.
     */
    private final SummaryBuilder summary = new SummaryBuilder();


    private TaskRunner.RunnerListener listener;
    private DownloadTaskDao storage;
    /**
     * 通知栏；
     */
    private DownloadNotification apkInstaller;


    /**
     * Network type captured each time workers are initialised. It is compared with the current
     * type when every worker has failed, to choose between pausing and failing.
     */
    private NetworkType lastNetworkState;

    /**
     * 任务启动的时间戳
     */
    private long startTime = 0;
    /**
     * Elapsed-realtime time of the last PROGRESS dispatch, used to throttle progress events to one
     * per 300 ms.
     */
    private long lastProgressTime;
  /* 多线程支持 */
    /**
     * 存放任务执行的结果
     */
    private final List<TaskStatus> results = new ArrayList<>();
    /**
     * 运行中的工作者列表
     */
    private final SparseArray<DownloadWorker> workers = new SparseArray<>();
    private final SpeedCounter speedCounter = new SpeedCounter();


    /**
     * Workers are only created here; they run once start() submits them. The listener is still
     * null during construction, so any failure raised here reaches only the callback dispatcher.
     */
    DownloadRunner(DownloadTask task, List<Range> sliceList, DownloadEnv env, DownloadTaskDao storage) {
        this.task = task;
        this.taskId = task.getTaskId();
        this.env = env;
        this.reporter = env.getCallbackDispatcher();
        this.fileWriter = new FileWriterImpl(taskId);
        this.storage = storage;

        if (this.task.getType() == DownloadPriority.APK) {
            this.apkInstaller = new DownloadNotification(KlevinManager2.getInstance().getContext(), this.task);
        }

        //初始化分段信息
        DownloadLog.info(TAG, "create DownloadRunner sliceList=[" + sliceList + "], " + task);
        // Stored segments are reused only when a non-empty file exists on disk. Otherwise they are
        // deleted so the run cannot resume into a missing or empty file.
        if (sliceList != null && !sliceList.isEmpty()) {
            boolean checkWriteFile = isDownloaded(task);
            DownloadLog.info(TAG, "create DownloadRunner checkWriteFile=[" + checkWriteFile + "], " + task);
            if (checkWriteFile) {
                slices.addAll(sliceList);
            } else {
                storage.deleteSegments(taskId);
            }
        }
        try {
            prepareFile();
        } catch (DownloadException ex) {
            // Code -300000 is never retried in handleResult, so a file that cannot be opened fails
            // at once; the exception is still rethrown to the caller.
            handleError(-300000, ex.getMessage());
            throw ex;
        }
        summary.setTask(task);
        startTime = SystemClock.elapsedRealtime();
        logBuffer.setLength(0);
        //初始化下载器
        initWorkers(false);
    }


    /**
     * Returns true only when the save directory is non-empty and the file exists with a positive
     * length. Any exception yields false. It creates the directory as a side effect.
     */
    private boolean isDownloaded(DownloadTask task) {
        String fileName = task.getFileName();
        String saveDirPath = task.getSaveDir();
        if (!TextUtils.isEmpty(saveDirPath)) {
            File dir = new File(saveDirPath);
            dir.mkdirs();
            File for_write_file = new File(dir, fileName);
            try {
                if (!for_write_file.exists()) {
                    return false;
                }
                long file_len = for_write_file.length();
                if (file_len > 0) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing when the save directory is empty, leaving the writer unopened. It is called
     * again after detection sets a file name and before each retry, and it lets DownloadException
     * propagate.
     */
    private void prepareFile() {
        String fileName = task.getFileName();
        String saveDirPath = task.getSaveDir();
        if (!TextUtils.isEmpty(saveDirPath)) {
            File dir = new File(saveDirPath);
            dir.mkdirs();

            File file = new File(dir, fileName);
            try {
                fileWriter.open(file);
            } catch (DownloadException ex) {
                DownloadLog.info(TAG, "ERR [ensureFileWriter] taskId=[" + taskId + "]", ex);
                throw ex;
            }
        }
    }


    /**
     * 根据任务的状态，初始化下载用的的Worker；
     *
     * @param startWork {@code true} 将立即启动
     */
    private void initWorkers(boolean startWork) {
        ResumeState resumeState = task.getDetectResult();
        lastNetworkState = env.getNetworkObserver().getNetworkType();
        // A fresh start happens when nothing was detected yet or no segments were kept. Either way
        // it discards progress and probes the server with one detect worker.
        if (resumeState == ResumeState.NONE || slices.isEmpty()) {
            DownloadLog.info(TAG, "init Detect worker TASK_ID=[" + taskId + "]");
            slices.clear();
            task.setDownloadedBytes(0);
            //清除可能已断点存储的信息；
            if (resumeState != ResumeState.NONE) {
                task.setResumeState(ResumeState.NONE);
                storage.deleteSegments(taskId);
            }
            //如果没有分段信息，那么开启一个用于探测的FileWorker；
            // 在{@link #onDetectResult }方法中确定分段，并进行分段下载的初始化
            FileWorker worker = new FileWorker(task.getUrl(), task, env, fileWriter, null, true);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getId(), worker);
            }
            if (startWork) {
                env.getExecutor().execute(worker);
            }
        } else if (resumeState == ResumeState.NON_SUPPORT_RESUME) {
            task.setDownloadedBytes(0);
            //不支持续传时，采用单纯的FileWorker进行下载
            FileWorker worker = new FileWorker(task.getUrl(), task, env, fileWriter, null, false);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getId(), worker);
            }
            if (startWork) {
                env.getExecutor().execute(worker);
            }
        } else {
            //支持续传，那么根据之前的分段配置建立FileWorker分段下载
            createWorkers(slices, startWork);
        }
        // Progress starts from the task's downloaded bytes. The fresh and non-resumable branches
        // zero them first, so those start from zero.
        downloadedBytes.set(task.getDownloadSize());
    }

    /**
     * 将给定分段列表全部转为FileWorker加入工作者队列；
     *
     * @param sliceList 分段列表
     * @param startWork {@code true} 将立即启动
     */
    private void createWorkers(List<Range> sliceList, boolean startWork) {
        // Each range gets its own worker. It is registered in the map before it is executed, so
        // its result callback always finds it there.
        DownloadLog.info(TAG, "initWorkerList() called with: sliceList=[" +
                sliceList + "], startNow=[" + startWork + "], TASK_ID=[" + taskId + "]");
        for (Range slice : sliceList) {
            FileWorker worker = new FileWorker(task.getUrl(), task, env, fileWriter, slice, false);
            bindWorker(worker);
            synchronized (workers) {
                workers.put(worker.getId(), worker);
            }
            if (startWork) {
                env.getExecutor().execute(worker);
            }
        }
    }

    /**
     * Wraps the code as a FAILED status and routes it through handleResult, so the same retry
     * rules apply as for worker failures.
     */
    private void handleError(int errCode, String msg) {
        DownloadLog.warn(TAG, "handleRunnerError with: errCode=[" +
                errCode + "], msg=[" + msg + "], TASK_ID=[" + taskId + "]");
        DownloadError error = new DownloadError(errCode, msg);
        handleResult(new TaskStatus(FAILED, error));
    }

    /**
     * Makes this runner the detect, error and progress callback for the worker.
     */
    private void bindWorker(DownloadWorker worker) {
        worker.setCallback(this);
        worker.setErrorCallback(this);
        worker.setProgressCallback(this);
    }


    /**
     * The visitor runs while the workers lock is held, so workers cannot be added or removed
     * during the loop.
     */
    private void forEachWorker(WorkerVisitor visitor) {
        synchronized (workers) {
            int workerCount = workers.size();
            if (visitor != null && workerCount > 0) {
                for (int i = 0; i < workerCount; i++) {
                    DownloadWorker worker = workers.valueAt(i);
                    if (worker != null) {
                        visitor.visit(worker);
                    }
                }
            }
        }
    }

  /* 事件派发 */
    /**
     * 事件派发；先根据状态调用监听者方法，再改变任务状态，最后将任务状态事件发送给派发者。
     *
     * @param status 任务状态
     * @param result 执行结果，可以为空；
     *               当{@code status = DownloadStatus.FAILED}， 它包含{@link DownloadError} ；
     *               当{@code status = DownloadStatus.PAUSE}，它包含一个{@link PauseReason}；
     */
    private void dispatchEvent(DownloadStatus status, TaskStatus result) {
        // The listener is called before the task state changes, so inside its callbacks the task
        // still carries its previous state.
        if (listener != null) {
            if (status == COMPLETE) {
                listener.onComplete(this, task);
                if (task.getType() == DownloadPriority.APK) {
                    apkInstaller.showInstalledNotification();
                }
            } else if (status == PAUSE) {
                listener.onPause(this, task, result == null ? null : result.cancelReason);
            } else if (status == FAILED) {
                listener.onFailed(this, task, result == null ? null : result.error);
            }
        }
        //结束后清理日志和计数
        if (status == COMPLETE || status == PAUSE || status == FAILED) {
            speedCounter.reset();
            if (status == FAILED || status == COMPLETE) {
                logBuffer.append("stage=[").append(task.getStage()).append("]");
                task.setLog(logBuffer.toString());
            }
        }
        if (status == FAILED) {
            task.setError(result == null ? null : result.error);
        }
        // The state is set before the reporter dispatches, so receivers see the new status on the
        // task.
        task.setState(status);
        if (result != null && status == PAUSE) {
            task.setPauseReason(result.cancelReason);
        }
        reporter.dispatch(status, task);
    }

    /**
     * 从工作者队列中移除给定工作者并取消它
     *
     * @param worker 要删除的工作者
     */
    private void removeWorker(DownloadWorker worker) {
        // The worker leaves the map before it is cancelled, so any result it still sends is not
        // added to the results list.
        synchronized (workers) {
            workers.remove(worker.getId());
        }
        worker.cancel();
    }


    /**
     * 取消工作队列中的所有工作者
     */
    private void cancelWorkers() {
        //索引清除之后，Runner将不再接收其它分段工作结果。
        forEachWorker(new WorkerVisitor() {
            @Override
            public void visit(DownloadWorker worker) {
                worker.cancel();
            }
        });
        // Clearing the map and the results stops leftover callbacks from cancelled workers from
        // counting toward the next round.
        synchronized (workers) {
            workers.clear();
        }
        synchronized (results) {
            results.clear();
        }
    }


    /**
     * 描述：合并工作者结果。
     * <ul><li> 优先级为：未知 > 失败 > 暂停 > 完成；优先级低的事件，将在优先级高的事件发生后被无视；
     * @param resultList 工作者结果列表
     * @return 已合并的结果
     */
    private TaskStatus mergeResults(List<TaskStatus> resultList) {
        // An empty list means no worker reported, and that is treated as failure -400001.
        if (resultList.isEmpty()) {
            return new TaskStatus(FAILED, new DownloadError(-400001, "Download Result List is NUll"));
        }
        int size = resultList.size();
        TaskStatus error = null;
        TaskStatus pause = null;

        Iterator<TaskStatus> iterator = resultList.iterator();
        //原则是根据事件优先级，那么将按数量计算状态分数；

        int rs = 0; //数值越大，任务状态越坏
        boolean unknown = false;
        while (iterator.hasNext()) {
            TaskStatus result = iterator.next();
            // Each status adds a score: COMPLETE 1, PAUSE 10, FAILED 100, anything else 1000.
            // Example: three workers with two COMPLETE and one PAUSE give rs = 12, which is not 3
            // × 1, so the pause is returned.
            if (result.status == COMPLETE) {
                rs += 1;
            } else if (result.status == PAUSE) {
                rs += 10;
                pause = result;
            } else if (result.status == FAILED) {
                rs += 100;
                // Only the last failure seen is kept and returned.
                error = result;
            } else {
                //未知结果的分数最高
                rs += 1000;
                unknown = true;
            }
        }
        //1. 如果有未知结果, 那么返回未知错误, 这稍微有点严厉；
        if (unknown) {
            return new TaskStatus(FAILED, new DownloadError(-400001, "Unknown Worker Result"));
        }

        //2. 如果有失败结果
        if (error != null) {
            return error;
        }

        //3. 全部完成, 返回最后一个结果
        if (rs == 1 * size) {
            return resultList.get(size - 1);
        }

        //4. 存在暂停结果
        if (pause != null) {
            return pause;
        }

        return new TaskStatus(FAILED, new DownloadError(-400001, "MC cal value:" + rs + ", size:" + size));
    }


    private void reportSummary() {
        // Cost is in elapsed milliseconds. Speed is computed with integer division before the
        // ×1000: size 5,000,000 and cost 2000 give 2500 × 1000 = 2,500,000. A size of 1500 with
        // cost 2000 gives 0.
        summary.setCost(SystemClock.elapsedRealtime() - startTime);
        if (summary.cost > 0) {
            summary.setSpeed(task.getSize() / summary.cost * 1000);
        }
        summary.build().report();
    }

    /**
     * Stage 2 marks a retry URL already in use, so this is tried at most once per run. It requires
     * a non-empty retry URL and a task size of 0. On success it reopens the file, switches the
     * URL, drops the segments and immediately starts a new detect worker.
     */
    private boolean retryWithUrl() {
        logBuffer.append("\n[DO-URL-RETRY] before_stage=[").append(task.getStage()).
                append("], size=[").append(task.getSize()).append("]");
        if (task.getStage() == 2) {
            return false;
        }
        boolean result = true;
        String retryUrl = task.getRetryUrl();
        if (!TextUtils.isEmpty(retryUrl) && task.getSize() == 0) {
            logBuffer.append("-url[").append(retryUrl).append("]");
            // A retry URL equal to the current or original URL would repeat the same request, so
            // it is rejected.
            if (TextUtils.isEmpty(retryUrl) ||
                    retryUrl.equals(task.getUrl())
                    || retryUrl.equals(task.getOriginalUrl())) {
                result = false;
                logBuffer.append("-failed\n");
            } else {
                logBuffer.append("-retry_check");
                try {
                    prepareFile();
                } catch (DownloadException ex) {
                    result = false;
                    logBuffer.append("-ex[").append(ex.getMessage()).append("]");
                }
                if (result) {
                    task.setCurrentUrl(retryUrl);
                    storage.deleteSegments(taskId);
                    task.setResumeState(ResumeState.NONE);
                    task.setStage(2);
                    DownloadLog.info(TAG, "[RETRY_URL] TASK_ID=[" + taskId + "], url=[" + retryUrl + "]");
                    logBuffer.append("-ok\n");
                    // With the resume state reset to NONE, initWorkers clears the slices, zeroes
                    // the progress and starts a detect worker on the retry URL.
                    initWorkers(true);
                }
            }
        } else {
            result = false;
            logBuffer.append("-failed\n");
        }
        return result;
    }

    /**
     * Codes -100300 and -100400 try HttpDNS, -300000 is never retried, and any other code tries
     * the retry URL. A null result or one without an error is dispatched as FAILED directly.
     */
    private void handleResult(TaskStatus result) {
        boolean processed = false;
        if (result != null && result.error != null) {
            int code = result.error.code;
            switch (code) {
                case -100300:
                case -100400:
                    processed = tryHttpDns();
                    break;
                case -300000:
                    break;
                default:
                    processed = retryWithUrl();
                    break;
            }
        }
        if (!processed) {
            // An unrecovered failure resets any stage above 0, so the next start uses the original
            // URL with no host override.
            if (task.getStage() != 0) {
                resetStage();
            }
            dispatchEvent(FAILED, result);
        }
    }

    /**
     * Undoes what tryHttpDns and retryWithUrl set: the host is cleared, the original URL is
     * restored and the stage goes back to 0.
     */
    private void resetStage() {
        task.setHost("");
        task.setCurrentUrl(task.getOriginalUrl());
        task.setStage(0);
        DownloadLog.info(TAG, "resetStage TASK_ID=[" + taskId + "]");
    }

    /**
     * 尝试使用{@code HttpDNS} 解析更新url的host部分，然后从头开始执行一次。
     * <ul>{@code  url = http://dl.example/bao/app.apk} 将转为
     * <li>{@code  url = http://203.0.113.24/app.apk, host = dl.example}
     *
     * @return true 如果请求被执行
     */
    private boolean tryHttpDns() {
        DownloadLog.info(TAG, "tryUseHttpDNS TASK_ID=[" + taskId + "]");
        // Stage 1 means HttpDNS is already in use, so it is not tried twice. Any empty host,
        // resolved IP or rewritten URL, or a missing resolver, aborts with false and leaves the
        // task unchanged.
        boolean usingHttpDns = (task.getStage() == 1);
        logBuffer.append("\n").append("[DO-USE-HTTP-DNS] usingHttpDns:[").
                append(usingHttpDns).
                append("],before_stage:[").append(task.getStage()).append("]");
        if (usingHttpDns) {
            return false;
        }
        String resourceUrl = task.getUrl();
        logBuffer.append(",rUrl:[").append(resourceUrl).append("]");
        if (TextUtils.isEmpty(resourceUrl)) {
            return false;
        }
        String host = StringUtils.extractHost(resourceUrl);
        logBuffer.append(",host:[").append(host).append("]");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        DnsResolver dnsResolver = env.getDnsResolver();
        if (dnsResolver == null) {
            return false;
        }
        String resolverIP = dnsResolver.resolve(host);
        logBuffer.append(",dns_query:[").append(resolverIP).append("]");
        if (TextUtils.isEmpty(resolverIP)) {
            return false;
        }
        String newUrl = StringUtils.replaceHost(resourceUrl, resolverIP);
        logBuffer.append(",newUrl:[").append(newUrl).append("]");
        if (TextUtils.isEmpty(newUrl)) {
            return false;
        }
        // The file is reopened before the task is changed, so a failure to open it leaves the URL
        // and stage as they were.
        try {
            prepareFile();
        } catch (DownloadException ex) {
            logBuffer.append("-ex[").append(ex.getMessage()).append("]");
            return false;
        }
        // The host is kept alongside the IP-based URL. Segments, progress and resume state are
        // reset because the download restarts from byte zero with detection.
        task.setHost(host);
        task.setCurrentUrl(newUrl);
        task.setStage(1);
        storage.deleteSegments(taskId);
        task.setDownloadedBytes(0);
        task.setResumeState(ResumeState.NONE);
        DownloadLog.info(TAG, "[HTTP_DNS] TASK_ID=[" + taskId + "]" +
                ", host=[" + host + "], ip=[" + resolverIP + "], finalUrl=[" + newUrl + "]");
        logBuffer.append(",after_stage:[").append(task.getStage()).append("]\n");
        initWorkers(true);
        return true;
    }

    /**
     * Failures while closing are only printed and never change the task status.
     */
    private void closeWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearResults() {
        synchronized (results) {
            results.clear();
        }
    }

  /* 任务控制 */

    @Override
    public void start() {
        // The pause reason is cleared and START is dispatched before the workers are submitted.
        DownloadLog.info(TAG, "start() called TASK_ID=[" + taskId + "]");
        task.setPauseReason(PauseReason.NONE);
        dispatchEvent(START, null);
        final TaskExecutor executor = env.getExecutor();
        if (executor != null) {
            forEachWorker(new WorkerVisitor() {
                @Override
                public void visit(DownloadWorker worker) {
                    executor.execute(worker);
                }
            });
        }
        if (task.getType() == DownloadPriority.APK) {
            apkInstaller.showDownloadingNotification();
        }
    }


    @Override
    public void pause2(final PauseReason pauseReason) {
        DownloadLog.info(TAG, "pause() called TASK_ID=[" + taskId + "], pauseReason=[" + pauseReason + "]");
        forEachWorker(new WorkerVisitor() {
            @Override
            public void visit(DownloadWorker worker) {
                worker.pause(pauseReason);
            }
        });
    }

    @Override
    public void destroy() {
        DownloadLog.info(TAG, "destroy() called TASK_ID=[" + taskId + "]");
        this.listener = null;
        forEachWorker(new WorkerVisitor() {
            @Override
            public void visit(DownloadWorker worker) {
                worker.cancel();
            }
        });

        closeWriter();
    }

  /* 属性设置和查询 */

    @Override
    public void setListener(TaskRunner.RunnerListener listener) {
        this.listener = listener;
    }

    @Override
    public DownloadTask getTask() {
        return task;
    }


    /* 探测回调 */
    @Override
    public Range onDetectResult(DownloadWorker worker, HttpResponse response, String downloadUrl) {
        // Called by the detect worker with the server response. It returns the range that worker
        // should continue with, or null when no range applies or detection failed.
        DownloadLog.info(TAG, "onDownloadDetectResult() called with: worker=[" +
                worker.getId() + "], TASK_ID=[" + taskId + "]" + ", downloadUrl=[" + downloadUrl + "]");

        Range segment = null;
        if (response != null) {
            // For gzip or deflate encodings the body length does not match the file length, so the
            // length is treated as unknown (-1).
            long retSize = StringUtils.parseLength(response.getHeader("Content-Length"));
            String contentEncoding = response.getHeader("Content-Encoding");
            if (!TextUtils.isEmpty(contentEncoding)) {
                contentEncoding = contentEncoding.toLowerCase();
                if (contentEncoding.contains("gzip") || contentEncoding.contains("deflate")) {
                    retSize = -1L;
                }
            }
            long rawSize = retSize;
            long antiSize = task.getRemoteFileSize();


            DownloadLog.info(TAG, "onDownloadDetectResult CHECK_ANTI_HIJACK with: worker=[" +
                    worker.getId() + "], TASK_ID=[" + taskId + "]" + ", downloadUrl=["
                    + downloadUrl + "], retSize=[" + retSize + "], antiSize=[" + antiSize + "]");
            // sign is -1 for values below -1, 0 for exactly -1 (unknown) and 1 otherwise,
            // including a length of 0.
            int sign = retSize < -1L ? -1 : (retSize == -1L ? 0 : 1);
            // Example: an expected size of 1000 with a reported 900 fails with -400004, while a
            // reported -1 skips this check. The worker is removed first, so its own result is
            // ignored.
            if (sign != 0 && antiSize > 0 && antiSize != retSize) {
                removeWorker(worker);
                handleError(-400004, "ANTI_HIJACK need=[" + antiSize + "],act=["+retSize+"]");
                return null;
            }
            //产生并更新默认保存名称
            if (TextUtils.isEmpty(task.getFileName())) {
                String mimeType = StringUtils.normalizeMimeType(response.getHeader("Content-Type"));
                String disposition = response.getHeader("Content-Disposition");
                String fileName = StringUtils.buildFileName(downloadUrl, disposition, mimeType);
                task.setFileName(StringUtils.sanitizeFileName(fileName));
                try {
                    prepareFile();
                } catch (Exception ex) {
                    removeWorker(worker);
                    handleError(-300000, ex.getMessage());
                    return null;
                }
            }
            //记录ETag
            String etag = response.getHeader("ETag");
            if (!TextUtils.isEmpty(etag)) {
                task.setEtag(etag);
            }
            //长度未知时按不支持续传处理
            if (sign == 0) {
                task.setResumeState(ResumeState.NON_SUPPORT_RESUME);
            } else {
                task.setSize(rawSize);
                task.setResumeState(ResumeState.SUPPORT_RESUME);
                //获取覆盖整个文件的分段信息;
                List<Range> seg_list = storage.getSegmentsInRange(taskId, 0, rawSize);
                if (seg_list.size() >= 1) {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        task.setCurrentUrl(downloadUrl);
                    }
                    slices.addAll(seg_list);
                    storage.saveSegments(taskId, seg_list);
                    segment = seg_list.remove(0);
                    if (!seg_list.isEmpty()) {
                        createWorkers(seg_list, true);
                    }
                }
            }
        }
        return segment;
    }

    @Override
    public synchronized void onSliceError(DownloadWorker worker, DownloadError error) {
        DownloadLog.warn(TAG, "[SLICE_ERROR] " + error + " TASK_ID=[" + taskId +
                "], WORKER_ID=[" + worker.getId() + "]");
        synchronized (workers) {
            if (workers.indexOfKey(worker.getId()) == -1) {
                DownloadLog.warn(TAG, "[SLICE_ERROR_IGNORE] " + error + " TASK_ID=[" +
                        taskId + "], WORKER_ID=[" + worker.getId() + "]");
                return;
            }
        }
        cancelWorkers();
        clearResults();
        storage.deleteSegments(taskId);
        task.setResumeState(ResumeState.NON_SUPPORT_RESUME);
        initWorkers(true);
    }


    @Override
    public synchronized void onProgress(int workerId, long size) {
        long progress = downloadedBytes.addAndGet(size);
        task.setDownloadedBytes(progress);
        speedCounter.addBytes(size);
        long now = SystemClock.elapsedRealtime();
        if (now - lastProgressTime > 300) {
            dispatchEvent(DownloadStatus.PROGRESS, null);
            task.setSpeed(speedCounter.getSpeed());
            lastProgressTime = now;
        }
        if (task.getType() == DownloadPriority.APK) {
            apkInstaller.onProgress(progress, task.getSize());
        }

    }

    @Override
    public synchronized void onSliceAdded(int workerId, Range slice) {
        storage.saveSegment(taskId, slice);
    }

    @Override
    public synchronized void onWorkerResult(int workerId, TaskStatus result) {
        DownloadLog.info(TAG, "onDownloadResult() called with: TASK_ID=[" +
                taskId + "], WORKER_ID=[" +
                workerId + "], result=[" + result + "], size=[" + downloadedBytes.get() + "]");
        synchronized (workers) {
            DownloadWorker worker = workers.get(workerId);
            if (worker != null) {
                if (result != null) {
                    synchronized (results) {
                        results.add(result);
                    }
                }
                worker.cancel();
                logBuffer.append("[").append(worker.getTag()).append("]").append("\n");
                workers.remove(workerId);
                summary.addLine(worker.getLogEntry());
            }
            if (workers.size() != 0) {
                return;
            }
        }

        //到了这里说明当前任务所有工作者均已汇结果返回
        closeWriter();
        List<TaskStatus> results_ref;
        synchronized (results) {
            results_ref = new ArrayList<>(results);
        }
        //合并结果
        TaskStatus mergedRs = mergeResults(results_ref);
        if (mergedRs.status == COMPLETE) {

            //如果状态为完成, 需要重命名原始文件; 重命名失败时，将请求状态改为失败。
            boolean success = true;
            DownloadError renameError = new DownloadError(-300001, "default");
            try {
                // If renameTo returns false, the default -300001 error is reported. If it throws
                // but a regular file already at the target path has the expected size, the rename
                // counts as done.
                success = fileWriter.renameTo(task.getFilePath());
            } catch (DownloadException ex) {
                File writeFile = new File(task.getFilePath());
                if (writeFile.exists() && writeFile.isFile() && writeFile.length() == task.getSize()) {
                    success = true;
                } else {
                    success = false;
                    DownloadLog.info(TAG, "Err rename error:", ex);
                    renameError = new DownloadError(ex.getErrorCode(), ex.getMessage());
                }
            }
            if (success) {
                task.setFinishTime(System.currentTimeMillis());
                dispatchEvent(COMPLETE, null);
                reportSummary();
            } else {
                dispatchEvent(FAILED, new TaskStatus(FAILED, renameError));
            }
        } else if (mergedRs.status == PAUSE) {
            dispatchEvent(PAUSE, mergedRs);
            if (task.getType() == DownloadPriority.APK) {
                apkInstaller.showPausedNotification();
            }
        } else if (mergedRs.status == FAILED) {
            // If the network is gone or its type changed since the workers started, the failure is
            // reported as a NO_NETWORK pause instead of trying HttpDNS or the retry URL.
            NetworkType nt = env.getNetworkObserver().getNetworkType();
            if (nt == NetworkType.NO_NETWORK || lastNetworkState != nt) {
                dispatchEvent(PAUSE, new TaskStatus(PAUSE, PauseReason.NO_NETWORK));
            } else {
                handleResult(mergedRs);
            }
        }
        // The results are cleared after the merged outcome is handled, so the next round starts
        // with an empty list.
        clearResults();
    }

    /**
     * Applied by forEachWorker to each registered worker while the workers lock is held.
     */
    private interface WorkerVisitor {
        /**
         * 访问给定的工作者；
         *
         * @param worker 工作器
         */
        void visit(DownloadWorker worker);
    }


}
