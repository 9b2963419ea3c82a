/*
 * Process-wide entry point for starting, pausing, deleting and querying downloads. init builds the
 * environment, the task converter, the task database access object and a DownloadScheduler once,
 * and every other method uses these fields, so init has to run first. Start calls check the URL
 * and the network on the caller's thread and return 0 or a negative error code at once. The task
 * lookup and the choice to start, restart, resume, pause or delete then run later as a runnable on
 * the scheduler. Queries such as getTaskInfo read the database synchronously on the caller's
 * thread.
 */
package com.tencent.klevin.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.download.DownloadConfig;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.Downloader;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.db.DownloadDbHelper;
import com.tencent.klevin.download.db.DownloadTaskDao;
import com.tencent.klevin.download.env.DownloadEnv;
import com.tencent.klevin.download.network.NetworkType;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.utils.ApkDownloader;

import java.util.List;

public class DownloadManager2 implements Downloader {
    private DownloadEnv environment;
    private DownloadTaskDao taskRepository;
    private TaskInfoConverter taskConverter;
    private TaskDispatcher taskDispatcher;

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sets the engine up once per process; later calls are ignored. A null config means the
     * defaults.
     */
    public synchronized void init(Context context, DownloadConfig params) {
        // The environment field doubles as the initialized flag: once it is set, later calls
        // return early even with another context or config, and release does not clear it.
        if (this.environment != null) {
            return;
        }
        if (params == null) {
            params = new DownloadConfig();
        }
        this.environment = new DownloadEnvironment(context, params);
        this.taskConverter = new TaskInfoMapper();
        this.taskRepository = DownloadDbHelper.getInstance(context, this.taskConverter, new StorageHelper());
        // The scheduler is built last because it needs both the environment and the task database
        // access object.
        this.taskDispatcher = new DownloadScheduler(this.environment, this.taskRepository);
    }

    /**
     * Returns 0 when the request may go ahead, otherwise the code of the first failing check:
     * -10024 for a null or empty URL, -10025 for a URL that fails both isHttpUrl and isHttpsUrl,
     * and -10027 when the network monitor reports NO_NETWORK. For example, an empty URL returns
     * -10024 without the network being checked.
     */
    private int validateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            DownloadLog.error("KLEVIN_DOWN::Manager", "START_DOWNLOAD ERR code=[-10024]");
            return -10024;
        } else if (!StringUtils.isHttpUrl(url) && !StringUtils.isHttpsUrl(url)) {
            DownloadLog.error("KLEVIN_DOWN::Manager", "START_DOWNLOAD ERR code=[-10025]");
            return -10025;
        } else if (this.environment.getNetworkObserver().getNetworkType() == NetworkType.NO_NETWORK) {
            DownloadLog.error("KLEVIN_DOWN::Manager", "START_DOWNLOAD ERR code=[-10027]");
            return -10027;
        } else {
            return 0;
        }
    }

    private void startDownloadTask(DownloadRequest request) {
        this.taskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD downloadInfo = [" + request + "]");
                // A task is identified by its file name (findTaskByUrlAndPath filters on it), so
                // the same name under another URL is the same task.
                DownloadTask task = DownloadManager2.this.taskRepository.findTaskByUrlAndPath(request.url, request.fileName);
                DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD find_task = [" + (task == null ? "IS_NULL" : task) + "]");
                DownloadTask newTask;
                // No stored task: findTask resolves a task for the request and the scheduler
                // starts it; APK requests also report a download_start event with the request's
                // requestId extra.
                if (task == null) {
                    newTask = DownloadManager2.this.taskRepository.findTask(request);
                    DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD START new_task = [" + newTask + "]");
                    DownloadManager2.this.taskDispatcher.start(newTask);
                    if (request.priority == DownloadPriority.APK) {
                        ApkDownloader.reportDownloadError(request.extras.get("requestId"), "download_start");
                    }

                } else {
                    DownloadStatus state = task.getState();
                    // A completed task whose file is still present is not downloaded again. APK
                    // requests go straight to installation from saveDir/fileName, NORMAL requests
                    // only log, and any other priority does nothing.
                    if (state == DownloadStatus.COMPLETE) {
                        if (task.hasCompleteFile()) {
                            DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD ALREADY_FIN task = [" + task + "]");
                            if (request.priority == DownloadPriority.APK) {
                                KlevinManager2.getInstance().installApk(task.getSaveDir() + "/" + task.getFileName());
                            } else if (request.priority == DownloadPriority.NORMAL) {
                                DownloadLog.debug("KLEVIN_DOWN::Manager", "info.priority == DownloadPriority.NORMAL");
                            }

                        } else {
                            // Marked COMPLETE but the file is missing, so the scheduler downloads
                            // it again.
                            DownloadManager2.this.taskDispatcher.restart(task);
                            DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD RESTART task = [" + task + "]");
                            if (request.priority == DownloadPriority.APK) {
                                ApkDownloader.reportDownloadError(request.extras.get("requestId"), "download_start");
                            }

                        }
                    } else if (state != DownloadStatus.CREATE && state != DownloadStatus.PROGRESS && state != DownloadStatus.START) {
                        DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD RESUME task = [" + task + "]");
                        DownloadManager2.this.taskDispatcher.resume(task, false);
                    } else {
                        DownloadLog.debug("KLEVIN_DOWN::Manager", "DO_START_DOWNLOAD DO_NOTHING task = [" + task + "]");
                    }
                }
            }
        });
    }

    @Override
    public int startDownload(String url, String path) {
        DownloadLog.debug("KLEVIN_DOWN::Manager", "START_DOWNLOAD called with: url = [" + url + "]");
        // A return of 0 means the request was queued on the scheduler, not that the download has
        // started or will succeed.
        int result = this.validateUrl(url);
        if (result != 0) {
            return result;
        } else {
            // The builder is given only the URL, the path and autoStart; every other request field
            // keeps the builder's default.
            DownloadRequest info = (new DownloadRequest.DownloadRequestBuilder(url)).setPath(path).setAutoStart(true).build();
            this.startDownloadTask(info);
            return 0;
        }
    }

    @Override
    public int startDownload(DownloadRequest info) {
        int result;
        DownloadLog.debug("KLEVIN_DOWN::Manager", "START_DOWNLOAD called with: downloadInfo = [" + info + "]");
        // A null request returns -10026 before any URL or network check.
        if (info == null) {
            DownloadLog.error("KLEVIN_DOWN::Manager", "START_DOWNLOAD ERR code=[-10026]");
            result = -10026;
            return result;
        } else {
            result = this.validateUrl(info.url);
            if (result != 0) {
                return result;
            } else {
                this.startDownloadTask(info);
                return 0;
            }
        }
    }

    @Override
    public void pauseDownload(final String url, final String path) {
        DownloadLog.debug("KLEVIN_DOWN::Manager", "PAUSE_DOWNLOAD called with: url = [" + url + "]");
        // A null or empty URL is ignored with no error. Otherwise the lookup runs on the
        // scheduler, so the pause may not have happened yet when this method returns.
        if (!TextUtils.isEmpty(url)) {
            this.taskDispatcher.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTask task = DownloadManager2.this.taskRepository.findTaskByUrlAndPath(url, path);
                    if (task != null) {
                        DownloadLog.debug("KLEVIN_DOWN::Manager", "PAUSE_DOWNLOAD find_task = [" + task + "]");
                        // The MANUAL reason is what keeps resumePending from resuming this task
                        // later.
                        DownloadManager2.this.taskDispatcher.pause(task, PauseReason.MANUAL);
                    } else {
                        DownloadLog.warn("KLEVIN_DOWN::Manager", "PAUSE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }

                }
            });
        }

    }

    @Override
    public void deleteDownload(final String url, final String path) {
        DownloadLog.debug("KLEVIN_DOWN::Manager", "DELETE_DOWNLOAD called with: url = [" + url + "]");
        // Same asynchronous lookup as pauseDownload; a missing task only logs a warning.
        if (!TextUtils.isEmpty(url)) {
            this.taskDispatcher.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTask task = DownloadManager2.this.taskRepository.findTaskByUrlAndPath(url, path);
                    if (task != null) {
                        DownloadLog.debug("KLEVIN_DOWN::Manager", "DELETE_DOWNLOAD find_task = [" + task + "]");
                        DownloadManager2.this.taskDispatcher.delete(task);
                    } else {
                        DownloadLog.warn("KLEVIN_DOWN::Manager", "DELETE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }

                }
            });
        }

    }

    @Override
    public DownloadTaskInfo getTaskInfo(String url, String path) {
        // Runs on the caller's thread, unlike the start, pause and delete calls, and returns null
        // when no task matches.
        DownloadTask task = this.taskRepository.findTaskByUrlAndPath(url, path);
        return task != null ? this.taskConverter.convert(task) : null;
    }

    @Override
    public DownloadTaskInfo getTaskInfo(String pkgName) {
        DownloadTask task = this.taskRepository.findTaskByPkgName(pkgName);
        return task != null ? this.taskConverter.convert(task) : null;
    }

    @Override
    public List<DownloadTask> getAllTasks() {
        // Returns the tasks as the database access object gives them, without converting them to
        // DownloadTaskInfo.
        return this.taskRepository.getAllTasks();
    }

    @Override
    public void addListener(DownloadListener2 downloadListener) {
        DownloadLog.debug("KLEVIN_DOWN::Manager", "ADD_LISTENER called with: listener = [" + downloadListener + "]");
        // The listener goes to the shared CallDispatcher and receives every change given to it,
        // for all tasks.
        this.environment.getCallbackDispatcher().addListener(downloadListener);
    }

    @Override
    public void removeListener(DownloadListener2 downloadListener) {
        DownloadLog.debug("KLEVIN_DOWN::Manager", "REMOVE_LISTENER called with: listener = [" + downloadListener + "]");
        this.environment.getCallbackDispatcher().removeListener(downloadListener);
    }

    @Override
    public void release() {
        // The null check lets release run even when init was never called.
        if (this.taskDispatcher != null) {
            this.taskDispatcher.shutdown();
        }

    }

    /**
     * Continues a stopped task from where its stored ranges end.
     */
    public void restartTask(final String url, final String fileName) {
        // The lookup and the resume run on the scheduler; resume gets false as its second
        // argument, the same as in the start path.
        this.taskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                DownloadTask task = DownloadManager2.this.taskRepository.findTaskByUrlAndPath(url, fileName);
                if (task != null) {
                    DownloadLog.debug("KLEVIN_DOWN::Manager", "RESTART_DOWNLOAD find_task = [" + task + "]");
                    DownloadManager2.this.taskDispatcher.resume(task, false);
                } else {
                    DownloadLog.warn("KLEVIN_DOWN::Manager", "RESTART_DOWNLOAD NO_TASK url= [" + url + "]");
                }
            }
        });
    }

    /**
     * Continues the tasks the last run left unfinished, except those the user paused.
     */
    public void resumePending() {
        this.taskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask task : DownloadManager2.this.taskRepository.getUnfinishedTasks()) {
                    // Resumes each unfinished task except one paused with reason MANUAL; for
                    // example, a task paused for another reason, or in any state other than PAUSE,
                    // is resumed.
                    if (task.getState() != DownloadStatus.PAUSE || task.getPauseReason() != PauseReason.MANUAL) {
                        DownloadLog.debug("KLEVIN_DOWN::Manager", "RESUME_PENDING task = [" + task + "]");
                        DownloadManager2.this.taskDispatcher.resume(task, false);
                    }
                }
            }
        });
    }

    private static final class InstanceHolder {
        private static final DownloadManager2 instance = new DownloadManager2();
    }
}
