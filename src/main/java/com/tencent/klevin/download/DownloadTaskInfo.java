/*
 * Mutable snapshot of a task, with public fields the engine fills in, plus two checks that look at
 * the disk each time they are called. Both checks rebuild the path from dirPath and fileName
 * rather than reading filePath, so they follow any change to those two fields.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.apkdownloader.DownloadStatus;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of a task as the engine hands it to listeners and callers (TaskInfoMapper), taken
 * when it was made; later changes of the task do not show in it.
 */
public class DownloadTaskInfo {
    /**
     * The task id, which is also the id the task's notification is posted under.
     */
    public int id;
    public String url;
    public int progress;
    public DownloadPriority priority;
    public DownloadStatus state;
    public long size;
    public long downloadedSize;
    public DownloadError error;
    public String fileName;
    public String dirPath;
    public String packageName;
    public Map<String, String> extras;
    public List<String> trackUrls;
    /**
     * The key the task is found by (the request's path, else its URL).
     */
    public String uniqueId;
    /**
     * Bytes per second, measured while downloading.
     */
    public long speed;
    /**
     * dirPath/fileName, the file the download goes to.
     */
    public String filePath;
    public long createTime;
    /**
     * The app's version code; the engine does not know it, so it stays 0.
     */
    public int versionCode;

    /**
     * Reads the file system on every call; false for a missing file or a directory.
     */
    public boolean fileExists() {
        return new File(dirPath, fileName).isFile();
    }

    /**
     * True when the file is on disk with the size the server reported (any size when unknown).
     */
    public boolean isComplete() {
        // Example: size 1000 needs exactly 1000 bytes on disk, so a 700- or 1200-byte file is
        // incomplete; size 0 or -1 accepts any non-empty file.
        File file = new File(dirPath, fileName);
        return file.isFile() && (size > 0 ? file.length() == size : file.length() > 0);
    }

    @Override
    public String toString() {
        return "DownloadTaskInfo{id=" + id + ", fileName=" + fileName + ", state=" + state
                + ", progress=" + progress + ", error=" + error + "}";
    }
}
