/*
 * Wraps a general file downloader so that it can fetch and install APK packages and show their
 * progress in system notifications. A caller first runs init, which stores the application
 * context, registers the broadcast receivers, builds the downloader and attaches the state
 * listener. Before then, download refuses to start. A download request first passes the
 * precondition checks. An existing task is then looked up on a worker thread, and the decision is
 * made on the main thread, where it may start the download, open the compliance or network-tip
 * screen, or begin an install. Each APK state change updates a per-file notification kept in
 * taskHandlers, is mapped to the public DownloadTask model and is posted to the listeners
 * registered through DownloadCallbackThread.
 */
package com.tencent.klevin.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.CacheManager;
import com.tencent.klevin.download.apkdownloader.ConfigFlags;
import com.tencent.klevin.download.apkdownloader.DownloadCallbackThread;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.installer.ApkInstaller;
import com.tencent.klevin.download.apkdownloader.notification.ApkNotification;
import com.tencent.klevin.download.apkdownloader.receiver.ApkInstallBroadcastReceiver;
import com.tencent.klevin.download.apkdownloader.receiver.NotificationBroadcastReceiver;
import com.tencent.klevin.download.apkdownloader.view.ComplianceActivity;
import com.tencent.klevin.download.apkdownloader.view.NetworkTipActivity;
import com.tencent.klevin.download.core.TkdDownloader;
import com.tencent.klevin.download.core.TkdDownloaderConfig;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;
import com.tencent.klevin.download.core.store.DownloadHook;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkDownloadManager implements DownloadManager {
    /**
     * Null until init has run. pauseTask, deleteTask, getTask and getTasks log and do nothing
     * while it is null, and checkDownloadConditions rejects every download.
     */
    private TkdDownloader tkdDownloader;
    /**
     * Holds the application context from init, not the caller's context, so no activity is kept
     * alive by this singleton.
     */
    private Context context;
    private DownloadHook apkDownloadConfig;
    /**
     * One notification per task, keyed by filePath. Entries are added on CREATE or lazily by
     * getTaskHandler, and removed on DELETE. The map is shared by the listener, the init scan and
     * markInstallFailed.
     */
    private final HashMap<String, ApkNotification> taskHandlers = new HashMap<>();

    private final DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public void onStateChanged(DownloadStatus state, DownloadTaskInfo downloadTask) {
            // Tasks of any other priority are ignored entirely. Because of the early return, their
            // events are never posted to the public listeners.
            if (downloadTask.priority != DownloadPriority.APK) {
                return;
            } else {
                if (state == DownloadStatus.CREATE) {
                    taskHandlers.put(downloadTask.filePath, new ApkNotification(context, downloadTask));
                } else if (state == DownloadStatus.START || state == DownloadStatus.RESTART) {
                    getTaskHandler(downloadTask).showDownloading(downloadTask);
                } else if (state == DownloadStatus.PROGRESS) {
                    getTaskHandler(downloadTask).updateProgress(downloadTask);
                } else if (state == DownloadStatus.PAUSE && downloadTask.state == DownloadStatus.PAUSE) {
                    getTaskHandler(downloadTask).showPaused(downloadTask);
                } else if (state == DownloadStatus.COMPLETE) {
                    getTaskHandler(downloadTask).showCompleted(downloadTask);
                    // Finishing a download starts installation at once. install does its lookup on
                    // a worker thread, so this callback is not blocked.
                    install(context, downloadTask.uniqueId);
                } else if (state == DownloadStatus.FAILED) {
                    // Only this error code changes the notification, and it uses the same failure
                    // text that markInstallFailed shows. Other failures are only logged, and the
                    // notification keeps its last state.
                    if (downloadTask.error != null && downloadTask.error.code == -300010) {
                        getTaskHandler(downloadTask).showFailed("安装失败，内存不足", downloadTask);
                    } else if (downloadTask.error != null) {
                        ARMLog.e("KLEVINSDK_downloadApk", "apkdownload errorcode:" + downloadTask.error.code + "---apkdownload errormsg:" + downloadTask.error.message);
                    } else {
                        ARMLog.e("KLEVINSDK_downloadApk", "apkdownload failed without error detail");
                    }
                } else if (state == DownloadStatus.DELETE) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification is cancelled by the task id, which matches the id that
                    // convertTask copies into the public task's priority.
                    manager.cancel(downloadTask.id);
                    taskHandlers.remove(downloadTask.filePath);
                }
            }
            // Reached for every APK state, including those without a branch above. The event goes
            // out after the notification has been updated.
            DownloadCallbackThread.getInstance().postEvent(convertTask(downloadTask));
        }
    };

    /**
     * Sends the downloader's log output through ARMLog, so that it appears together with the SDK's
     * own log.
     */
    private final DownloadLog downloaderLogger = new DownloadLog() {

        @Override
        public void d(String tag, String msg) {
            ARMLog.d(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            ARMLog.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            ARMLog.e(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            ARMLog.e(tag, msg, e);
        }
    };

    /**
     * Creates and stores a notification on demand. Tasks that were restored at init, or whose
     * CREATE event was never seen, still get a handler instead of null.
     */
    private ApkNotification getTaskHandler(DownloadTaskInfo downloadTask) {
        ApkNotification handler = taskHandlers.get(downloadTask.filePath);
        if (handler == null) {
            handler = new ApkNotification(context, downloadTask);
            taskHandlers.put(downloadTask.filePath, handler);
        }
        return handler;
    }

    /**
     * The holder class is initialised on the first call only, and the JVM makes that single
     * initialisation thread-safe without locking.
     */
    public static ApkDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

     private static final class SingletonHolder {
        static ApkDownloadManager INSTANCE = new ApkDownloadManager();
    }

    private ApkDownloadManager() {
    }

    /**
     * Called once for every init. Each call registers new receiver instances on the application
     * context.
     */
    private void registerReceivers(Context context) {
        NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notification_pause");
        intentFilter.addAction("notification_restart");
        intentFilter.addAction("notification_install");
        // From API level 33, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits these notification actions to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(notificationBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationBroadcastReceiver, intentFilter);
        }

        // The package-added receiver is only registered below API level 30
        if (Build.VERSION.SDK_INT < 30) {
            ApkInstallBroadcastReceiver apkInstallBroadcastReceiver = new ApkInstallBroadcastReceiver(new ApkInstallBroadcastReceiver.InstallCallback() {
                @Override
                public void onInstalled(final String packageName) {
                    // The task list is read on a worker thread rather than on the thread that
                    // delivers the broadcast. Any exception is reported, not thrown.
                    ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<DownloadTask> allTask = getTasks();
                                for (DownloadTask task : allTask) {
                                    // Matches on description, which convertTask fills with the
                                    // package name. INSTALLED is accepted as well because
                                    // convertStatus already reports a completed task as INSTALLED
                                    // once the app is present.
                                    if (packageName.equals(task.description)
                                            && (task.state == DownloadStatus.COMPLETE || task.state == DownloadStatus.INSTALLED)) {
                                        task.state = DownloadStatus.INSTALLED;
                                        DownloadCallbackThread.getInstance().postEvent(task);
                                        // After a confirmed install, the downloaded APK is removed
                                        // and its notification is cleared. The public task's
                                        // priority holds the downloader id, which is what
                                        // convertTask puts there.
                                        FileUtils.deleteFileByPath(task.folderPath + "/" + task.fileName);
                                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancel(task.priority);
                                    }
                                }
                            } catch (Throwable e) {
                                KlevinManager.reportException(e);
                            }
                        }
                    });
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.registerReceiver(apkInstallBroadcastReceiver, filter);
        }

    }

    /**
     * The checks run in order, and the first failure stops the rest. An app that is already
     * installed is opened instead of downloaded. For example, a request for a package found on the
     * device launches it, and false is returned before the URL is read.
     */
    private boolean checkDownloadConditions(ApkDownloadInfo apkDownloadInfo) {
        if (context == null) {
            ARMLog.e("KLEVINSDK_downloadApk", "Context为空");
            return false;
        }
        if (apkDownloadInfo == null) {
            ARMLog.e("KLEVINSDK_downloadApk", "apkDownloadInfo为空");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ARMLog.e("KLEVINSDK_downloadApk", "当前网络未连接");
            return false;
        }
        if (tkdDownloader == null) {
            ARMLog.e("KLEVINSDK_downloadApk", "下载器未初始化");
            return false;
        }
        if (ApkFileUtils.isAppInstalled(context, apkDownloadInfo.getAppPackageName())) {
            ApkFileUtils.openApp(context, apkDownloadInfo.getAppPackageName());
            return false;
        }
        String url = apkDownloadInfo.getUrl();
        ARMLog.i("KLEVINSDK_downloadApk", "下载Apk url:" + url);
        if (TextUtils.isEmpty(url)) {
            ARMLog.e("KLEVINSDK_downloadApk", "下载链接为空");
            return false;
        }
        return true;
    }

    // Maps a downloader task to the public DownloadTask model
    private DownloadTask convertTask(DownloadTaskInfo task) {
        if (task != null) {
            return new DownloadTask.Builder().setPriority(task.id)
                    .setUrl(task.url)
                    .setTitle(task.filePath)
                    .setFileName(task.fileName)
                    .setFolderPath(task.dirPath)
                    .setCreateTime(task.createTime)
                    .setRetryCount(task.progress)
                    .setTotalBytes(task.size)
                    .setVersionCode(task.versionCode)
                    .setHeaders(task.extras)
                    .setState(convertStatus(task.state, task.packageName))
                    .setDescription(task.packageName)
                    .setVersionCode(task.error == null ? 0 : task.error.code)
                    .setPackageName(task.error == null ? "" : task.error.message).build();
        }
        return null;
    }

    /**
     * Any state without a case here, such as INSTALL or INSTALLED, stays NONE. A null state throws
     * NullPointerException from the switch on an enum.
     */
    private DownloadStatus convertStatus(DownloadStatus state, String appPackageName) {
        DownloadStatus status = DownloadStatus.NONE;
        switch (state) {
            case NONE:
                status = DownloadStatus.NONE;
                break;
            case CREATE:
                // A new download is NONE to the listeners: they take NONE for its start.
                status = DownloadStatus.NONE;
                break;
            case WAITING:
                status = DownloadStatus.WAITING;
                break;
            case START:
                status = DownloadStatus.START;
                break;
            case PROGRESS:
                status = DownloadStatus.PROGRESS;
                break;
            case PAUSE:
                status = DownloadStatus.PAUSE;
                break;
            case COMPLETE:
                // This is checked each time a task is converted. For example, the same COMPLETE
                // task reads COMPLETE before the user installs it and INSTALLED afterwards.
                if (ApkFileUtils.isAppInstalled(context, appPackageName)) {
                    status = DownloadStatus.INSTALLED;
                } else {
                    status = DownloadStatus.COMPLETE;
                }
                break;
            case DELETE:
                status = DownloadStatus.DELETE;
                break;
            case FAILED:
                status = DownloadStatus.FAILED;
                break;
            case RESTART:
                status = DownloadStatus.RESTART;
                break;
        }
        return status;
    }

    /**
     * When compliance is needed, this path stops at the compliance screen. Otherwise the request
     * goes straight to the network check.
     */
    private void handleDownloadRequest(ApkDownloadInfo apkDownloadInfo) {
        if (apkDownloadInfo.isNeedCompliance()) {
            openComplianceActivity(apkDownloadInfo);
        } else {
            checkNetworkAndDownload(apkDownloadInfo);
        }
    }

    /**
     * Wi-Fi starts the download at once. Any other connection opens a tip screen, and the download
     * does not start here.
     */
    public void checkNetworkAndDownload(ApkDownloadInfo apkDownloadInfo) {
        if (NetworkUtils.isWifiConnection(context)) {
            startNewDownload(apkDownloadInfo);
        } else {
            openNetworkTipActivity(apkDownloadInfo);
        }
    }

    private void openComplianceActivity(ApkDownloadInfo apkDownloadInfo) {
        Intent intent = new Intent();
        intent.setClass(context, ComplianceActivity.class);
        // The activity is started from the application context and not from an activity, so
        // Android requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apkDownloadInfo", apkDownloadInfo);
        context.startActivity(intent);
    }

    private void openNetworkTipActivity(ApkDownloadInfo apkDownloadInfo) {
        Intent intent = new Intent();
        intent.setClass(context, NetworkTipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apkDownloadInfo", apkDownloadInfo);
        context.startActivity(intent);
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public void init(Context context, ConfigFlags configFlags) {
        // Every later use of the context, including the receivers, the notifications and the
        // toasts, goes through this application context.
        this.context = context.getApplicationContext();
        registerReceivers(this.context);

        // The hook is created only once, and only when notifications are enabled. Otherwise a null
        // hook is passed to the downloader config.
        if (apkDownloadConfig == null && configFlags.isNotifyEnabled()) {
            apkDownloadConfig = new CacheManager();
        }

        TkdDownloaderConfig.TkdDownloaderConfigBuilder builder =
                new TkdDownloaderConfig.TkdDownloaderConfigBuilder().setDownloadHook(apkDownloadConfig);
        // Wi-Fi is checked only now, at init, so auto-install keeps the value from this moment
        // even if the connection changes later.
        TkdDownloaderConfig config = builder.setAutoInstallOnWifi(configFlags.isInstallEnabled() && NetworkUtils.isWifiConnection(this.context))
                .setLogger(downloaderLogger)
                .build();
        TkdDownloaderFactory.init(this.context, config);
        tkdDownloader = TkdDownloaderFactory.getDownloader();

        if (tkdDownloader != null) {
            // Rebuilds the notifications of earlier sessions in the background. A completed APK
            // with its file still present shows as completed. An unfinished APK that has not
            // failed shows as paused, but only while the network is up.
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<DownloadTaskInfo> allTask = tkdDownloader.getAllTaskInfos();
                        for (DownloadTaskInfo task : allTask) {
                            if (task.priority == DownloadPriority.APK && task.state == DownloadStatus.COMPLETE && task.fileExists()) {
                                getTaskHandler(task).showCompleted(task);
                            } else if (task.priority == DownloadPriority.APK && task.state != DownloadStatus.COMPLETE && task.state != DownloadStatus.FAILED
                                    && task.progress != 100 && NetworkUtils.isNetworkAvailable(context)) {
                                getTaskHandler(task).showPaused(task);
                            }
                        }
                    }
                    catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
            // The listener is attached after the scan has been scheduled, so live events and the
            // restored notifications both go through getTaskHandler.
            tkdDownloader.addListener(downloadListener);
        }
    }

    @Override
    public void download(final ApkDownloadInfo apkDownloadInfo) {
        if (!checkDownloadConditions(apkDownloadInfo)) {
            return;
        }
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty unique id falls back to the URL, so a request without an id is
                    // looked up by its download link.
                    String uniqueId = TextUtils.isEmpty(apkDownloadInfo.getUniqueId()) ? apkDownloadInfo.getUrl() : apkDownloadInfo.getUniqueId();
                    final DownloadTaskInfo task = tkdDownloader.getTaskInfo(uniqueId);
                    // The decision is made on the main thread because its branches show toasts and
                    // start activities.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (task != null) {
                                    ARMLog.i("KLEVINSDK_downloadApk", "下载任务已存在");
                                    if (task.state == DownloadStatus.COMPLETE) {
                                        if (task.fileExists()) {
                                            ARMLog.i("KLEVINSDK_downloadApk", "下载文件已存在");
                                            install(context, task.uniqueId);
                                        } else {
                                            // The task record exists but its file is gone, so the
                                            // request goes through the whole flow again,
                                            // compliance included.
                                            handleDownloadRequest(apkDownloadInfo);
                                        }
                                    } else if (task.state == DownloadStatus.PROGRESS) {
                                        Toast.makeText(context, "已存在相同下载任务，可在通知栏查看", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Paused, failed and other states skip the compliance
                                        // screen and go straight to the network check.
                                        checkNetworkAndDownload(apkDownloadInfo);
                                    }
                                } else {
                                    handleDownloadRequest(apkDownloadInfo);
                                }
                            } catch (Throwable e) {
                                KlevinManager.reportException(e);
                            }
                        }
                    });
                }
                catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    public void pauseTask(String filePath) {
        if (tkdDownloader != null) {
            tkdDownloader.pauseDownload(filePath);
        } else {
            ARMLog.e("KLEVINSDK_downloadApk", "ITkdDownloader is null pause");
        }
    }

    public void deleteTask(String filePath) {
        if (tkdDownloader != null) {
            tkdDownloader.deleteDownload(filePath);
        } else {
            ARMLog.e("KLEVINSDK_downloadApk", "ITkdDownloader is null delete");
        }
    }

    /**
     * Returns null when the downloader is missing or has no task for the id.
     */
    @Override
    public DownloadTask getTask(String id) {
        if (tkdDownloader != null) {
            return convertTask(tkdDownloader.getTaskInfo(id));
        } else {
            ARMLog.e("KLEVINSDK_downloadApk", "ITkdDownloader is null getTask");
        }
        return null;
    }

    /**
     * Never returns null. The list is empty when the downloader is missing or reports no tasks.
     */
    @Override
    public List<DownloadTask> getTasks() {
        if (tkdDownloader != null) {
            List<DownloadTask> result = new ArrayList<DownloadTask>();
            List<DownloadTaskInfo> allTask = tkdDownloader.getAllTaskInfos();
            if (allTask != null) {
                for (DownloadTaskInfo task : allTask) {
                    result.add(convertTask(task));
                }
            }
            return result;
        } else {
            ARMLog.e("KLEVINSDK_downloadApk", "ITkdDownloader is null getAllTask");
        }
        return new ArrayList<DownloadTask>();
    }

    @Override
    public void addListener(DownloadListener listener) {
        DownloadCallbackThread.getInstance().addListener(listener);
    }

    @Override
    public void removeListener(DownloadListener listener) {
        DownloadCallbackThread.getInstance().removeListener(listener);
    }

    @Override
    public void install(final Context ctx, final String uniqueId) {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Works on a converted copy. Setting INSTALL changes only the posted event,
                    // not the downloader's record. If the id is unknown, nothing is posted or
                    // installed.
                    final DownloadTask task = getTask(uniqueId);
                    if (task != null) {
                        task.state = DownloadStatus.INSTALL;
                        DownloadCallbackThread.getInstance().postEvent(task);
                        // A null ctx falls back to the context stored at init, so the installer
                        // always receives an application context.
                        Context installCtx = (ctx != null ? ctx.getApplicationContext() : context);
                        ApkInstaller.install(installCtx, task.getFilePath());
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Called from the main thread by the download path and directly by its public callers. It
     * needs a prior init, because tkdDownloader is used without a null check.
     */
    public void startNewDownload(ApkDownloadInfo apkDownloadInfo) {
        if (apkDownloadInfo == null) {
            return;
        }
        // The task's extras: the caller's, and the app's name and icon the notification shows.
        HashMap<String, String> extras = new HashMap<>();
        if (apkDownloadInfo.getHeaders() != null) {
            // The two keys below are put after the caller's headers, so they replace any header
            // with the same name.
            extras.putAll(apkDownloadInfo.getHeaders());
        }
        extras.put("appName", apkDownloadInfo.getAppName());
        extras.put("appIconUrl", apkDownloadInfo.getAppIconUrl());
        DownloadRequest request = new DownloadRequest.DownloadRequestBuilder(apkDownloadInfo.getUrl())
                .setFileName(apkDownloadInfo.getFileName())
                .setPackageName(apkDownloadInfo.getAppPackageName())
                .setExtras(extras)
                .setPath(apkDownloadInfo.getUniqueId())
                .setDirPath(apkDownloadInfo.getFolderPath())
                .setShowNotification(true)
                .setPriority(DownloadPriority.APK)
                .build();
        int code = tkdDownloader.startDownload(request);
        // The toast appears only for result code 0. Any other code returns without a message.
        if (code == 0) {
            Toast.makeText(context, "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the downloader knows the id, after switching its notification to the
     * failure text. Returns false for an unknown id.
     */
    public boolean markInstallFailed(String uniqueId) {
        DownloadTaskInfo task = tkdDownloader.getTaskInfo(uniqueId);
        if (task != null) {
            getTaskHandler(task).showFailed("安装失败，内存不足", task);
            return true;
        }
        return false;
    }

}
