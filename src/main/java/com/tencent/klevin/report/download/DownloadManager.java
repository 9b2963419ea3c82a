/*
 * Keeps one process-wide downloader that forwards requests to the shared download engine and fans
 * the engine's state events back out to callbacks grouped by key. Calling start registers the
 * caller's callback in the map before the engine task begins, and onStateChanged later finds that
 * list through the task's uniqueId. Several start calls with the same key share one list. A
 * COMPLETE or FAILED event, or a refused start, removes the list. The map is guarded by its own
 * monitor, while the engine field is guarded by the instance monitor.
 */
package com.tencent.klevin.report.download;

import android.content.Context;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.core.TkdDownloader;
import com.tencent.klevin.download.core.TkdDownloaderConfig;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad material downloads (AdInfo) on the APK download engine (TkdDownloader), as NORMAL tasks keyed
 * by the caller's key. The engine is the one ApkDownloadManager.init sets up; before that, the
 * first download sets it up with the default settings.
 */
public class DownloadManager implements DownloadListener2 {

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Callbacks waiting for their key's outcome, the first one given first.
     */
    private final Map<String, List<DownloadCallback>> callbacks = new HashMap<>();
    /**
     * Set only inside downloader(), under the instance lock.
     */
    private TkdDownloader downloader;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers this object as a listener only when the field is still null, so the listener is
     * added once per process.
     */
    private synchronized TkdDownloader downloader() {
        if (downloader == null) {
            if (TkdDownloaderFactory.getDownloader() == null) {
                Context context = SdkEnvironment.getInstance().getContext();
                TkdDownloaderFactory.init(context, new TkdDownloaderConfig.TkdDownloaderConfigBuilder().build());
            }
            downloader = TkdDownloaderFactory.getDownloader();
            downloader.addListener(this);
        }
        return downloader;
    }

    public void start(DownloadRequest request, String key, DownloadCallback callback) {
        TkdDownloader engine = downloader();
        // Without resume, an unfinished earlier task for the key is removed together with its
        // partial file, so the download restarts from zero. A completed task is left alone.
        if (!request.isResumeEnabled()) {
            DownloadTaskInfo old = engine.getTaskInfo(key);
            if (old != null && old.state != DownloadStatus.COMPLETE) {
                engine.deleteDownload(key);
                new File(old.dirPath, old.fileName).delete();
            }
        }
        HashMap<String, String> extras = new HashMap<>();
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // The engine sends the extras named httpHeader_<name> as request headers.
                extras.put("httpHeader_" + header.getKey(), header.getValue());
            }
        }
        com.tencent.klevin.download.DownloadRequest engineRequest =
                new com.tencent.klevin.download.DownloadRequest.DownloadRequestBuilder(request.getUrl())
                        .setFileName(request.getFileName())
                        .setDirPath(request.getDir() == null ? null : request.getDir().getAbsolutePath())
                        .setExtras(extras)
                        .setPath(key)
                        .setPriority(DownloadPriority.NORMAL)
                        .build();
        // The callback is registered before startDownload so that events fired during or right
        // after the start call can reach it.
        synchronized (callbacks) {
            List<DownloadCallback> list = callbacks.get(key);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(key, list);
            }
            list.add(callback);
        }
        int code = engine.startDownload(engineRequest);
        // A nonzero code means the engine refused the request. The key's whole list fails,
        // including callbacks added by earlier starts with the same key.
        if (code != 0) {
            List<DownloadCallback> list;
            synchronized (callbacks) {
                list = callbacks.remove(key);
            }
            notifyFailed(list, new DownloadError(code, "request refused: " + request.getUrl()));
        }
    }

    public void pause(String key) {
        downloader().pauseDownload(key);
    }

    @Override
    public void onStateChanged(DownloadStatus state, DownloadTaskInfo task) {
        // Events for keys with no registered callbacks are dropped.
        String key = task.uniqueId;
        List<DownloadCallback> list;
        synchronized (callbacks) {
            list = callbacks.get(key);
            if (list == null) {
                return;
            }
            // Terminal states remove the list, so later events for this key are ignored until
            // start runs again.
            if (state == DownloadStatus.COMPLETE || state == DownloadStatus.FAILED) {
                callbacks.remove(key);
            }
            // The list is copied under the lock so that callbacks run outside it and may call
            // start again safely.
            list = new ArrayList<>(list);
        }
        for (int i = 0; i < list.size(); i++) {
            DownloadCallback callback = list.get(i);
            if (state == DownloadStatus.START) {
                callback.onStarted();
            } else if (state == DownloadStatus.PROGRESS) {
                // The speed is cast to int, which truncates any fraction.
                callback.onProgress(task.downloadedSize, task.size, (int) task.speed);
            } else if (state == DownloadStatus.COMPLETE) {
                // Every callback after the first gets true. With three callbacks the flags are
                // false, true, true.
                callback.onCompleted(i > 0);
            } else if (state == DownloadStatus.FAILED) {
                callback.onFailed(task.error, i > 0);
            }
        }
    }

    /**
     * A null list, meaning none were registered, does nothing. The flags follow the same rule as
     * onStateChanged.
     */
    private static void notifyFailed(List<DownloadCallback> list, DownloadError error) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onFailed(error, i > 0);
            }
        }
    }
}
