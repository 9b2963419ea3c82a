/*
 * Contract for a download manager: initialize it with config flags, start downloads from an
 * ApkDownloadInfo, look up tasks by key, manage listeners, and install a downloaded file.
 */
package com.tencent.klevin.download.apkdownloader;

import android.content.Context;

import java.util.List;

public interface DownloadManager {
    void init(Context context, ConfigFlags configFlags);
    void download(ApkDownloadInfo downloadInfo);
    DownloadTask getTask(String key);
    List<DownloadTask> getTasks();

    // Listener management
    void addListener(DownloadListener listener);
    void removeListener(DownloadListener listener);

    void install(Context ctx, String filePath);

}
