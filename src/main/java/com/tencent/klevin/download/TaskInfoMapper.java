/*
 * Fills in defaults when turning a DownloadRequest into a DownloadTask, and copies a task's fields
 * into a DownloadTaskInfo for callers. createTask builds through createBuilder, so overriding that
 * one method changes the tasks made here as well as the builders handed out.
 */
package com.tencent.klevin.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.download.db.TaskChangeListener;
import com.tencent.klevin.download.manager.TaskFactory;
import com.tencent.klevin.download.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both engines: 004's DownloadManager2 (TaskInfoConverter) and 001's manager.DownloadManager
 * (TaskFactory).
 */
public class TaskInfoMapper implements TaskInfoConverter, TaskFactory {

    /**
     * A request without a file name saves under the URL's name; one without a directory saves
     * into the app's external cache (or, without one, its cache) under "klevin_download".
     */
    @Override
    public DownloadTask createTask(Context context, TaskChangeListener listener, int id, DownloadRequest request) {
        String fileName = request.fileName;
        if (TextUtils.isEmpty(fileName)) {
            // The name comes from the URL alone, since both other arguments are null, and then
            // passes through sanitizeFileName.
            fileName = StringUtils.sanitizeFileName(StringUtils.buildFileName(request.url, null, null));
        }
        String dirPath = request.dirPath;
        if (TextUtils.isEmpty(dirPath)) {
            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // cache directory is the fallback; either way the task lands in a klevin_download
            // subfolder.
            File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            dirPath = cacheDir.getAbsolutePath() + File.separator + "klevin_download";
        }
        // Copying the extras leaves the request's own map unchanged when the notification flag is
        // added; request.extras must be non-null, because the HashMap copy constructor rejects
        // null.
        Map<String, String> extras = new HashMap<>(request.extras);
        if (request.showNotification) {
            extras.put(DownloadTask.KEY_SHOW_NOTIFICATION, "true");
        }
        // The unique id is the request's path when one is set, else its URL, so two path-less
        // requests for one URL get the same id; createTime is stamped at this moment.
        return createBuilder(listener, id, request.url)
                .setFileName(fileName)
                .setFolderPath(dirPath)
                .setPkgName(request.packageName)
                .setType(request.priority)
                .setUniqueId(TextUtils.isEmpty(request.path) ? request.url : request.path)
                .setCreateTime(System.currentTimeMillis())
                .setExtMap(extras)
                .setTrackUrls(request.trackUrls)
                .build();
    }

    @Override
    public DownloadTask.Builder createBuilder(TaskChangeListener listener, int id, String url) {
        return new DownloadTask.Builder(listener, id, url);
    }

    @Override
    public DownloadTaskInfo convert(DownloadTask task) {
        // Each call builds a new snapshot; progress, sizes, speed and state are read once, so the
        // info does not follow later changes to the task.
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.id = task.getTaskId();
        info.url = task.getOriginalUrl();
        info.progress = task.getProgress();
        info.priority = task.getType();
        info.state = task.getState();
        info.size = task.getSize();
        info.downloadedSize = task.getDownloadSize();
        info.error = task.getError();
        info.fileName = task.getFileName();
        info.dirPath = task.getSaveDir();
        info.packageName = task.getPkgName();
        info.extras = task.getExtMap();
        info.trackUrls = task.getTrackUrls();
        info.uniqueId = task.getUniqueId();
        info.speed = task.getSpeed();
        info.filePath = task.getFilePath();
        info.createTime = task.getCreateTime();
        return info;
    }
}
