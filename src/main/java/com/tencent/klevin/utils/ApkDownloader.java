/*
 * Starts an APK download for an ad. It first checks connectivity and, when the config asks for it,
 * confirms a non-Wi‑Fi download in a dialog. Dispatch then picks either the SDK's own
 * DownloadManager2, run on a thread pool, or the Android system DownloadManager when the ad config
 * disables the downloader. Both paths skip duplicate tasks, install a file that is already
 * complete, keep the target file directly inside the klevin_apkDownload folder of the external
 * cache, and report tracking events. A static map of listeners keyed by URL lets callers attach
 * and detach DownloadManager2 listeners, and helpers report errors and test completion.
 */
package com.tencent.klevin.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.widget.ConfirmDialog;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownloader {
    /**
     * Maps a download URL to the listener registered for it. A second addTask for the same URL
     * overwrites the entry, so removeTask later detaches only the most recent listener.
     */
    private static Map<String, DownloadListener2> downloadTasks = new HashMap<>();

    /**
     * Shows toasts and possibly a dialog directly, so it must run on the main thread. When offline
     * it returns after a toast and nothing is dispatched.
     */
    public static void startDownload(final Activity activity, final String url, final AdBean adBean) {
        boolean connected = NetworkUtils.isNetworkAvailable(activity);
        if (!connected) {
            // 无网络
            Toast.makeText(KlevinManager2.getInstance().getContext(), "当前网络未连接，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        int networkType = KlevinManager2.getInstance().getConfig().getNetworkType();
        // A configured network type of 1 with no Wi‑Fi routes through the confirmation dialog; any
        // other type, or a Wi‑Fi connection, dispatches at once.
        if (networkType == 1 && !NetworkUtils.isWifiConnection(activity)) {
            //需要弹窗提醒
            showNonWifiDialog(activity, url, adBean);
        } else {
            // The downloader-disabled flag is read at dispatch time rather than cached, so it
            // always reflects the current ad config.
            dispatchDownload(AdConfigStore.getInstance().isDownloaderDisabled(), activity, url, adBean);
        }
    }

    private static void showNonWifiDialog(final Activity activity, final String url, final AdBean adBean) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);

        builder.setTitle("");
        builder.setMessage("当前处于非WIFI环境, 是否继续下载?\n");
        builder.setNegativeButton("取消下载", (ConfirmDialog.NegativeListener) null);
        // The download proceeds only from the positive button. The disabled flag is read again on
        // click, so a config change while the dialog is open still takes effect.
        builder.setPositiveButton("继续下载",
                new ConfirmDialog.PositiveListener() {

                    @Override
                    public void onPositiveClick() {
                        dispatchDownload(AdConfigStore.getInstance().isDownloaderDisabled(), activity, url, adBean);
                    }
                });
        ConfirmDialog confirmDialog = builder.build();

        confirmDialog.show();
    }

    private static void dispatchDownload(boolean downloaderDisabled, Activity activity, String url, AdBean adBean) {
        // True selects the system DownloadManager on the caller's thread; false selects the SDK
        // downloader on a worker thread.
        if (downloaderDisabled) {
            downloadWithDownloadManager(activity, url, adBean);
        } else {
            downloadApkInBackground(url, adBean);
        }
    }

    private static void downloadApkInBackground(final String url, final AdBean adBean) {
        // Runs off the main thread, so every toast below is posted through MainThreadHandler
        // instead of being shown directly.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    ARMLog.i("KLEVINSDK_downloadApk", "下载Apk url:" + url);
                    if (TextUtils.isEmpty(url)) {
                        ARMLog.w("KLEVINSDK_downloadApk", "下载链接为空");
                        return;
                    }

                    // Runs before the duplicate check, so the APK info is saved even when an
                    // existing task is reused or an installed file is found.
                    ApkInfoReader.saveApkInfo(KlevinManager2.getInstance().getContext(), adBean.getAdm().packageName, adBean.getAdm().appName, adBean.getDownload_track_urls(), adBean.getInstall_track_urls(), adBean.getAdm().appIconUrl);

                    DownloadManager2 downloadManager = DownloadManager2.getInstance();
                    // Looks up an existing task by URL and the file name derived from it, the same
                    // name used for the new request below.
                    DownloadTaskInfo downloadTask = downloadManager.getTaskInfo(url, StringUtils.getFileName(url));
                    if (downloadTask != null) {
                        ARMLog.w("KLEVINSDK_downloadApk", "下载任务已存在");
                        ReportManager.getInstance().report(adBean.getDownload_track_urls(), "ad_apk_download_start_exist",
                                "{DOWNLOAD_EVENT_TYPE}");

                        // A COMPLETE task whose file still exists is installed and ends here. A
                        // COMPLETE task with its file gone, and any state other than PROGRESS,
                        // fall through and start a new download.
                        if (downloadTask.state == DownloadStatus.COMPLETE) {
                            if (downloadTask.fileExists()) {
                                ARMLog.w("KLEVINSDK_downloadApk", "下载文件已存在");
                                ReportManager.getInstance().report(adBean.getDownload_track_urls(), "ad_apk_download_start_done",
                                        "{DOWNLOAD_EVENT_TYPE}");
                                KlevinManager2.getInstance().installApk(downloadTask.dirPath + "/" + downloadTask.fileName);
                                return;
                            }
                        } else if (downloadTask.state == DownloadStatus.PROGRESS) {
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KlevinManager2.getInstance().getContext(), "已存在相同下载任务，可在通知栏查看",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                    }

                    // getExternalCacheDir returns null when external storage is unavailable; the
                    // resulting exception reaches the catch at the end of run and is only logged.
                    String apkDir = KlevinManager2.getInstance().getContext().getExternalCacheDir().getAbsolutePath()
                            + File.separator + "klevin_apkDownload";
                    // Rejects names that would escape the folder. For example, a derived name of
                    // ../x.apk resolves to a parent other than apkDir, so the method logs and
                    // returns without downloading.
                    if (!isInsideDir(apkDir, apkDir + File.separator + StringUtils.getFileName(url))) {
                        ARMLog.w("KLEVINSDK_downloadApk", "文件名无效");
                        return;
                    }
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("appName", adBean.getAdm().appName);
                    extras.put("appIconUrl", adBean.getAdm().appIconUrl);
                    extras.put("requestId", adBean.getRequestId());
                    // The request carries the app name, icon URL and request id as extras, and the
                    // download tracking URLs. It shows a notification and uses the APK priority.
                    DownloadRequest request = new DownloadRequest.DownloadRequestBuilder(url)
                            .setFileName(StringUtils.getFileName(url))
                            .setPackageName(adBean.getAdm().packageName)
                            .setExtras(extras)
                            .setTrackUrls(adBean.getDownload_track_urls())
                            .setDirPath(apkDir)
                            .setShowNotification(true)
                            .setPriority(DownloadPriority.APK)
                            .build();

                    ARMLog.d("KLEVINSDK_downloadApk",
                            KlevinManager2.getInstance().getContext().getString(R.string.klevin_begin_download_task, adBean.getAdm().appName, adBean.getAdm().appIconUrl, StringUtils.getFileName(url), adBean.getAdm().packageName));

                    downloadManager.startDownload(request);
                    // A non-empty landing page selects the h5 start event; otherwise the plain
                    // start event is reported.
                    boolean isH5 = StringUtils.isNotEmpty(adBean.getLanding_page());
                    String eventName;
                    if (isH5) {
                        eventName = "ad_apk_download_start_h5";
                    } else {
                        eventName = "ad_apk_download_start";
                    }

                    ReportManager.getInstance().report(adBean.getDownload_track_urls(), eventName,
                            "{DOWNLOAD_EVENT_TYPE}");

                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(KlevinManager2.getInstance().getContext(), "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ARMLog.e("KLEVINSDK_downloadApk", "异常：" + e.toString());
                }
            }
        });
    }

    /**
     * Runs on the calling thread, which is the main thread from startDownload or the dialog click,
     * so toasts are shown directly here.
     */
    private static void downloadWithDownloadManager(Activity activity, String url, AdBean adBean) {
        try {
            ARMLog.i("KLEVINSDK_downloadUtil", "下载Apk url:" + url);
            if (TextUtils.isEmpty(url)) {
                ARMLog.w("KLEVINSDK_downloadUtil", "下载链接为空");
                return;
            }

            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (fileName.indexOf("?") > 1) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            ARMLog.i("KLEVINSDK_downloadUtil", "fileName:" + fileName);
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();

            // The status constants are bit flags, so OR-ing them matches downloads that are either
            // pending or running.
            query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
            Cursor cursor = null;

            try {
                cursor = downloadManager.query(query);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String downloadFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        ARMLog.i("KLEVINSDK_downloadUtil", "downloadFileName:" + downloadFileName);
                        // Matching is by substring of the local URI with the extension stripped:
                        // for app.apk the stem app is searched for.
                        String name = fileName.substring(0, fileName.lastIndexOf("."));
                        ARMLog.i("KLEVINSDK_downloadUtil", "name:" + name);
                        if (downloadFileName != null && downloadFileName.contains(name)) {
                            ARMLog.w("KLEVINSDK_downloadUtil", "下载任务已存在");
                            ReportManager.getInstance().report(adBean.getDownload_track_urls(), "ad_apk_download_start_exist",
                                    "{DOWNLOAD_EVENT_TYPE}");
                            Toast.makeText(activity, "已存在相同下载任务，可在通知栏查看", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                ARMLog.e("KLEVINSDK_downloadUtil", "STATUS_PENDING|DownloadManager.STATUS_RUNNING:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Paused or failed downloads of the same file name are removed so the enqueue below
            // starts a fresh one. This pass matches the full name including its extension.
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
            cursor = null;

            try {
                cursor = downloadManager.query(query);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String downloadFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadFileName != null && downloadFileName.contains(fileName)) {
                            long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                            // remove returns how many downloads were deleted; the count is only
                            // logged.
                            int deleteCount = downloadManager.remove(downloadId);
                            ARMLog.w("KLEVINSDK_downloadUtil", "下载任务暂停或失败,移除重下" + deleteCount);
                        }
                    }
                }
            } catch (Exception e) {
                ARMLog.e("KLEVINSDK_downloadUtil", "STATUS_PENDING|DownloadMnanager.STATUS_RUNNING:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Uses the same folder as the background path, so a file finished by either downloader
            // is found by the existence check below.
            String saveDir = KlevinManager2.getInstance().getContext().getExternalCacheDir().getAbsolutePath()
                    + File.separator + "klevin_apkDownload";
            String savePath = saveDir + File.separator + fileName;
            if (!isInsideDir(saveDir, savePath)) {
                ARMLog.w("KLEVINSDK_downloadUtil", "文件名无效");
                return;
            }
            // An existing file is installed instead of being downloaded again. Only a new download
            // enqueues a request and saves the APK info.
            if (!FileUtils.isFileExists(savePath)) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Keeps the system notification visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                request.setDestinationUri(Uri.fromFile(new File(savePath)));//设置文件保存的路径
                request.setDescription(fileName);
                request.setTitle(adBean.getAdm().appName);

                downloadManager.enqueue(request);
                boolean isH5 = StringUtils.isNotEmpty(adBean.getLanding_page());
                String eventName;
                if (isH5) {
                    eventName = "ad_apk_download_start_h5";
                } else {
                    eventName = "ad_apk_download_start";
                }
                ReportManager.getInstance().report(adBean.getDownload_track_urls(), eventName,
                        "{DOWNLOAD_EVENT_TYPE}");

                // Unlike the background path, the APK info is saved only after a new download has
                // been enqueued.
                ApkInfoReader.saveApkInfo(activity, adBean.getAdm().packageName, adBean.getAdm().appName, adBean.getDownload_track_urls(), adBean.getInstall_track_urls(), adBean.getAdm().appIconUrl);
                Toast.makeText(activity, "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
            } else {
                ARMLog.w("KLEVINSDK_downloadUtil", "下载文件已存在");
                ReportManager.getInstance().report(adBean.getDownload_track_urls(), "ad_apk_download_start_done",
                        "{DOWNLOAD_EVENT_TYPE}");
                KlevinManager2.getInstance().installApk(savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_downloadUtil", "异常：" + e.toString());
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before comparing. The result is true
     * only when the file's immediate parent is the directory itself, so a nested subfolder is
     * rejected as well. An IOException from resolution propagates to the caller's catch.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        File parent = new File(filePath).getCanonicalFile().getParentFile();
        return dir.equals(parent);
    }

    /**
     * Builds a JSON extra marking the material type as apk. If building it throws, the extra stays
     * an empty string and the error is still reported.
     */
    public static void reportDownloadError(String url, String errorMsg) {
        JSONObject extraJson = new JSONObject();
        String extra = "";

        try {
            extraJson.put("materital_type", "apk");
            extra = extraJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogReporter.reportRealTime("Download", url, errorMsg, 0, "", extra, 0, "", "error", null, 0);
    }

    public static void addTask(String url, DownloadListener2 listener) {
        // Registers the listener with DownloadManager2 as well, so it receives events until
        // removeTask is called for the same URL.
        downloadTasks.put(url, listener);
        DownloadManager2.getInstance().addListener(listener);
    }

    public static void removeTask(String url) {
        // Removing an unknown URL does nothing, because only a listener actually found in the map
        // is unregistered.
        DownloadListener2 remove = downloadTasks.remove(url);
        if (remove != null) {
            DownloadManager2.getInstance().removeListener(remove);
        }
    }

    /**
     * True only for a non-null task in the COMPLETE state whose file still exists. This is the
     * same test the background path uses before installing.
     */
    public static boolean isTaskComplete(DownloadTaskInfo downloadTask) {
        if (downloadTask != null && downloadTask.state == DownloadStatus.COMPLETE) {
            if (downloadTask.fileExists()) {
                return true;
            }
        }

        return false;
    }

}
