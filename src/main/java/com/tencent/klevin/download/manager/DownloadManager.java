/*
 * Public entry point of the downloader. It validates start requests at once on the caller's
 * thread, then defers start, pause and delete work through the scheduler's post. Tasks are found
 * in the TaskDao by path, or by URL when a request has no path, and new tasks are created there.
 * The start path uses the stored status to decide whether to create, restart, announce completion
 * again, ignore or resume a task. Queries read the DAO directly and convert tasks to
 * DownloadTaskInfo, and listeners are added to the shared event dispatcher.
 */
package com.tencent.klevin.download.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.TaskInfoMapper;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.core.TkdDownloader;
import com.tencent.klevin.download.core.TkdDownloaderConfig;
import com.tencent.klevin.download.api.DownloadContext;
import com.tencent.klevin.download.database.DownloadDbHelper;
import com.tencent.klevin.download.database.TaskDao;
import com.tencent.klevin.download.core.net.NetworkType;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements TkdDownloader {

    /**
     * Built in this order because the DAO helper needs the mapper and the scheduler needs both the
     * context and the DAO.
     */
    public DownloadManager(Context context, TkdDownloaderConfig config) {
        downloadContext = new DownloadContextImpl(context, config);
        taskObserver = new TaskInfoMapper();
        taskManager = DownloadDbHelper
                .getInstance(context, taskObserver, new IdentitySliceFilter());
        scheduler = new DownloadScheduler(downloadContext, taskManager);
    }

    private final DownloadContext downloadContext;
    private final TaskFactory taskObserver;
    private final TaskListener scheduler;
    private final TaskDao taskManager;

    /**
     * Returns 0 when the URL may be downloaded, otherwise the code of the first failing check:
     * -10024 for empty, -10025 for not http or https, -10027 for no network. Network state is
     * checked only after the URL passes, so an ftp URL returns -10025 even when offline.
     */
    private int validateUrl(String url) {
        int verifyCode = 0;
        if (TextUtils.isEmpty(url)) {
            verifyCode = -10024;
        } else if (!StringUtils.isHttpUrl(url) && !StringUtils.isHttpsUrl(url)) {
            verifyCode = -10025;
        } else {
            NetworkType networkType = downloadContext.getFileHelper().getNetworkType();
            if (networkType == NetworkType.NO_NETWORK) {
                verifyCode = -10027;
            }
        }
        if (verifyCode != 0) {
            DownloadLog.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=["
                    + verifyCode + "]");
        }
        return verifyCode;
    }

    @Override
    public int startDownload(final DownloadRequest request) {
        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD called with: downloadInfo = ["
                + request + "]");
        if (request == null) {
            DownloadLog.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=[" + -10026 + "]");
            return -10026;
        }
        int error = validateUrl(request.url);
        if (error != 0) {
            return error;
        }
        startDownloadTask(request);
        return error;
    }

    /**
     * Runs through the scheduler, so the lookup and the decision below happen after startDownload
     * has returned.
     */
    private void startDownloadTask(final DownloadRequest request) {
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                            , "DO_START_DOWNLOAD downloadInfo = [" + request + "]");
                    DownloadTask task;
                    // The path is the lookup key when present; the URL is used only when the path
                    // is empty. pauseDownload and deleteDownload look up by path only.
                    if (!TextUtils.isEmpty(request.path)) {
                        task = taskManager.getTaskByPath(request.path);
                    } else {
                        task = taskManager.getTaskByUrl(request.url);
                    }
                    DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                            , "DO_START_DOWNLOAD find_task = ["
                                    + (task == null ? "IS_NULL" : task) + "]");
                    if (task == null) {
                        // With no stored task, one is created from the request and started, and
                        // the status checks below are skipped.
                        task = taskManager.getTask(request);
                        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                , "DO_START_DOWNLOAD START new_task = ["
                                        + task + "]");
                        scheduler.onTaskStart(task);
                        return;
                    }
                    DownloadStatus status = task.getState();
                    // A COMPLETE task whose file is missing goes to onTaskRemove to be fetched
                    // again; if the file is present, listeners get a second COMPLETE event
                    // instead.
                    if (status == DownloadStatus.COMPLETE) {
                        if (!task.hasCompleteFile()) {
                            scheduler.onTaskRemove(task);
                            DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                    , "DO_START_DOWNLOAD RESTART task = ["
                                            + task + "]");
                        } else {
                            DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                    , "DO_START_DOWNLOAD ALREADY_FIN task = ["
                                            + task + "]");
                            downloadContext.getEventDispatcher().onStateChanged(
                                    DownloadStatus.COMPLETE, task);
                        }
                    } else if (status == DownloadStatus.CREATE
                            || status == DownloadStatus.PROGRESS || status == DownloadStatus.START) {
                        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                , "DO_START_DOWNLOAD DO_NOTHING task = ["
                                        + task + "]");
                    } else {
                        // Any remaining status goes to onTaskFinish with false.
                        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                , "DO_START_DOWNLOAD RESUME task = ["
                                        + task + "]");
                        scheduler.onTaskFinish(task, false);
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
    }

    @Override
    public void pauseDownload(final String uniqueId) {
        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                , "PAUSE_DOWNLOAD called with: uniqueId = [" + uniqueId + "]");
        if (!TextUtils.isEmpty(uniqueId)) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadTask task = taskManager.getTaskByPath(uniqueId);
                        if (task != null) {
                            DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                    , "PAUSE_DOWNLOAD find_task = ["
                                            + task + "]");
                            // Pausing goes through onTaskError with PauseReason.MANUAL.
                            scheduler.onTaskError(task, PauseReason.MANUAL);
                        } else {
                            DownloadLog.warn("KLEVINSDK_DOWNLOAD::Manager"
                                    , "PAUSE_DOWNLOAD NO_TASK uniqueId= ["
                                            + uniqueId + "]");
                        }
                    } catch (Throwable throwable) {
                        KlevinManager.reportException(throwable);
                    }
                }
            });
        }
    }

    @Override
    public void deleteDownload(final String uniqueId) {
        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                , "DELETE_DOWNLOAD called with: uniqueId = [" + uniqueId + "]");
        if (!TextUtils.isEmpty(uniqueId)) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadTask task = taskManager.getTaskByPath(uniqueId);
                        if (task != null) {
                            DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                                    , "DELETE_DOWNLOAD find_task = ["
                                            + task + "]");
                            scheduler.onTaskPause(task);
                        } else {
                            DownloadLog.warn("KLEVINSDK_DOWNLOAD::Manager"
                                    , "DELETE_DOWNLOAD NO_TASK uniqueId= ["
                                            + uniqueId + "]");
                        }
                    } catch (Throwable throwable) {
                        KlevinManager.reportException(throwable);
                    }
                }
            });
        }
    }

    @Override
    public DownloadTaskInfo getTaskInfo(String uniqueId) {
        DownloadTask task = taskManager.getTaskByPath(uniqueId);
        if (task != null) {
            return taskObserver.convert(task);
        }
        return null;
    }

    @Override
    public List<DownloadTaskInfo> getAllTaskInfos() {
        List<DownloadTaskInfo> infoList = new ArrayList<>();
        List<DownloadTask> taskList = taskManager.getAllTasks();
        if (taskList != null) {
            for (DownloadTask task : taskList) {
                infoList.add(taskObserver.convert(task));
            }
        }
        return infoList;
    }

    @Override
    public void addListener(DownloadListener2 listener) {
        DownloadLog.info("KLEVINSDK_DOWNLOAD::Manager"
                , "ADD_LISTENER called with: listener = [" + listener + "]");
        downloadContext.getEventDispatcher().notifyError(listener);
    }

}
