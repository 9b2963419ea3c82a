/*
 * Holds the live state of one download, created only through the nested Builder, which fills in
 * defaults for anything left unset: NORMAL priorities, CREATE state, an empty name and folder, and
 * an empty extras map. Most setters first update the in-memory field and then call store, which
 * passes the task id, column name and new value to the listener. setSpeed and setCurrentUrl change
 * memory only, so those two values are never persisted. Fields that change while a download runs,
 * such as size, progress, state and speed, are volatile so other threads see new values. Identity
 * rests on the numeric id alone, through equals and hashCode.
 */
package com.tencent.klevin.download;

import android.text.TextUtils;

import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.db.DownloadTable.TaskColumn;
import com.tencent.klevin.download.db.TaskChangeListener;
import com.tencent.klevin.download.db.ValueType;
import com.tencent.klevin.download.manager.Worker;
import com.tencent.klevin.download.task.NetworkPolicy;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's record of one download, one row of the task table. Setters of stored columns hand
 * the new value to the TaskChangeListener (the database), which writes it on its own thread; the
 * state is written at once, as a start looks a task up by its stored state right after its event.
 */
public class DownloadTask {
    /**
     * Key in the extras that keeps showNotification, which has no column of its own.
     */
    static final String KEY_SHOW_NOTIFICATION = "showNotification";

    /**
     * May be null; store then skips every write, so such a task changes only in memory.
     */
    private final TaskChangeListener listener;
    private final int id;
    private final String url;
    /**
     * Starts equal to url and is changed only by setCurrentUrl, which writes nothing to the table,
     * so a task rebuilt from a row begins again at the original URL.
     */
    private volatile String currentUrl;
    private volatile String fileName;
    private String folderPath;
    private String cookie;
    private String referer;
    private String pkgName;
    private String businessId;
    private TaskPriority taskPriority;
    private String fileMd5;
    private NetworkPolicy networkPolicy;
    private String extra;
    private volatile long fileSize;
    private String retryUrl;
    private DownloadPriority type;
    private volatile DownloadStatus state;
    /**
     * downloadSize and progress are changed together, only through setDownloadedBytes, so the
     * stored percent follows the byte count.
     */
    private volatile long downloadSize;
    private volatile int progress;
    private volatile PauseReason pauseReason;
    private volatile DownloadError error;
    private long createTime;
    private long doneTime;
    private long remoteFileSize;
    private String remoteMd5;
    private String eTag;
    private String uniqueId;
    private String tempFileName;
    private volatile ResumeState resumeState;
    private String realPath;
    private String runPath;
    private volatile int stage;
    private boolean post;
    private String postData;
    private String summary;
    private volatile String host;
    /**
     * The map handed to the Builder is kept by reference, not copied, so later changes to the
     * caller's map show up here.
     */
    private Map<String, String> extMap;
    /**
     * Has no column: it is set by setSpeed, cleared by reset, and lost when the task is rebuilt
     * from a row.
     */
    private volatile long speed;
    private List<String> trackUrls;
    private Worker runner;

    private DownloadTask(Builder builder) {
        this.listener = builder.listener;
        this.id = builder.id;
        this.url = builder.url;
        // No separate current URL is passed in, so a new task first fetches from its original URL.
        this.currentUrl = builder.url;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.cookie = builder.cookie;
        this.referer = builder.referer;
        this.pkgName = builder.pkgName;
        this.businessId = builder.businessId;
        this.taskPriority = builder.taskPriority;
        this.fileMd5 = builder.fileMd5;
        this.networkPolicy = builder.networkPolicy;
        this.extra = builder.extra;
        this.fileSize = builder.fileSize;
        this.retryUrl = builder.retryUrl;
        this.type = builder.type;
        this.state = builder.state;
        this.downloadSize = builder.downloadSize;
        this.progress = builder.progress;
        this.pauseReason = builder.pauseReason;
        this.error = builder.error;
        this.createTime = builder.createTime;
        this.doneTime = builder.doneTime;
        this.remoteFileSize = builder.remoteFileSize;
        this.remoteMd5 = builder.remoteMd5;
        this.eTag = builder.eTag;
        this.uniqueId = builder.uniqueId;
        this.tempFileName = builder.tempFileName;
        this.resumeState = builder.resumeState;
        this.realPath = builder.realPath;
        this.runPath = builder.runPath;
        this.stage = builder.stage;
        this.post = builder.post;
        this.postData = builder.postData;
        this.summary = builder.summary;
        this.host = builder.host;
        this.extMap = builder.extMap;
        this.trackUrls = builder.trackUrls;
    }

    /**
     * The last argument is false only for the STATUS column and true for every other column; the
     * listener gets the column name and the value already converted, such as an enum ordinal or 0
     * for no error.
     */
    private void store(ValueType valueType, TaskColumn column, Object value) {
        // Without a listener the in-memory change still happens, but nothing is stored.
        if (listener != null) {
            listener.onColumnChanged(id, valueType, column.columnName, value, column != TaskColumn.STATUS);
        }
    }

    public int getTaskId() {
        return id;
    }

    /**
     * The URL the workers fetch now: the original one, a retry URL or one with an HTTP-DNS address.
     */
    public String getUrl() {
        return currentUrl;
    }

    public String getOriginalUrl() {
        return url;
    }

    /**
     * The name the file is saved under; empty until the request or the probe response gives one.
     */
    public String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return folderPath;
    }

    public String getFilePath() {
        // The two parts are joined without any check, so with the default empty name and folder
        // "/data/d" the result is "/data/d/" until a name is set.
        return folderPath + File.separator + fileName;
    }

    public long getSize() {
        return fileSize;
    }

    /**
     * The size the server is expected to report (anti-hijack check); 0 means none.
     */
    public long getRemoteFileSize() {
        return remoteFileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public int getProgress() {
        return progress;
    }

    public long getSpeed() {
        return speed;
    }

    public DownloadPriority getType() {
        return type;
    }

    public TaskPriority getTaskPriority() {
        return taskPriority;
    }

    public DownloadStatus getState() {
        return state;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public DownloadError getError() {
        return error;
    }

    public ResumeState getDetectResult() {
        return resumeState;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public int getStage() {
        return stage;
    }

    public String getHost() {
        return host;
    }

    public String getETag() {
        return eTag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getCookie() {
        return cookie;
    }

    public String getReferer() {
        return referer;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public String getExtra() {
        return extra;
    }

    public String getRemoteMd5() {
        return remoteMd5;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getRunPath() {
        return runPath;
    }

    public boolean isPost() {
        return post;
    }

    public String getPostData() {
        return postData;
    }

    public String getSummary() {
        return summary;
    }

    public List<String> getTrackUrls() {
        return trackUrls;
    }

    /**
     * True when the file is on disk with the size the server reported (any size when unknown).
     */
    public boolean hasCompleteFile() {
        File file = new File(getFilePath());
        // With fileSize 1000, a 1000-byte file passes and a 999-byte file fails. With fileSize 0,
        // any non-empty file passes. A directory or a missing path always fails isFile.
        return file.isFile() && (fileSize > 0 ? file.length() == fileSize : file.length() > 0);
    }

    /**
     * Bytes per percent of progress; 0 while the size is unknown.
     */
    public long getProgressStep() {
        // This is integer division: fileSize 250 gives 2, and any size under 100 bytes also gives
        // 0.
        return fileSize / 100;
    }

    /**
     * 1 when requests must name the original host in a Host header: the URL then holds an
     * HTTP-DNS address (setHost); 0 otherwise.
     */
    public int getHostHeaderMode() {
        // TextUtils.isEmpty treats null and "" alike, and setHost(null) stores "". A host cleared
        // either way gives mode 0, both now and after a reload.
        return TextUtils.isEmpty(host) ? 0 : 1;
    }

    /**
     * The runner working on this task, for the 001 scheduler to reuse. No engine attaches one to a
     * task object (each start builds a runner from the stored slices), so this stays null.
     */
    public Worker getRunner() {
        return runner;
    }

    /**
     * Drops the runner reference (001 scheduler, after a delete or a restart).
     */
    public void release() {
        runner = null;
    }

    /**
     * Back to nothing downloaded, to be probed again (a restart; the scheduler drops the slices).
     */
    public void reset() {
        // This also sets progress to 0 and stores that progress when it was not already 0. State,
        // pause reason, size, stage and eTag are left as they are.
        setDownloadedBytes(0);
        setResumeState(ResumeState.NONE);
        setError(null);
        // speed has no column, so it is cleared directly rather than through a storing setter.
        speed = 0;
    }

    public boolean shouldShowNotification() {
        // Only the exact lowercase string "true" turns notifications on; "TRUE", "1" or a missing
        // key mean off.
        return extMap != null && "true".equals(extMap.get(KEY_SHOW_NOTIFICATION));
    }

    public void setState(DownloadStatus state) {
        this.state = state;
        // state must be non-null, since its ordinal is what gets stored.
        store(ValueType.INT, TaskColumn.STATUS, state.ordinal());
    }

    public void setError(DownloadError error) {
        this.error = error;
        // A null error is stored as code 0 with an empty message. A message that is null on a
        // non-null error is also stored as empty.
        store(ValueType.INT, TaskColumn.ERROR_CODE, error == null ? 0 : error.code);
        store(ValueType.STRING, TaskColumn.ERROR_MSG, error == null || error.message == null ? "" : error.message);
    }

    public void setPauseReason(PauseReason pauseReason) {
        // A null reason becomes NONE, so the stored ordinal and getPauseReason never see null from
        // this setter.
        this.pauseReason = pauseReason == null ? PauseReason.NONE : pauseReason;
        store(ValueType.INT, TaskColumn.PAUSE_REASON, this.pauseReason.ordinal());
    }

    public void setResumeState(ResumeState resumeState) {
        this.resumeState = resumeState;
        // resumeState must be non-null, since its ordinal is what gets stored.
        store(ValueType.INT, TaskColumn.DETECT_RESULT, resumeState.ordinal());
    }

    public void setDownloadedBytes(long downloadSize) {
        this.downloadSize = downloadSize;
        // The product is computed in long before dividing: fileSize 2000 and downloadSize 500 give
        // 500*100/2000 = 25. An unknown size of 0 gives 0 instead of dividing by zero.
        int newProgress = fileSize > 0 ? (int) (downloadSize * 100 / fileSize) : 0;
        store(ValueType.LONG, TaskColumn.DOWNLOAD_SIZE, downloadSize);
        // The byte count is stored on every call, but progress is stored only when the whole
        // percent changes, which keeps the number of PROGRESS writes down.
        if (newProgress != progress) {
            progress = newProgress;
            store(ValueType.INT, TaskColumn.PROGRESS, newProgress);
        }
    }

    public void setSize(long size) {
        this.fileSize = size;
        // progress is not worked out again here; it catches up on the next setDownloadedBytes.
        store(ValueType.LONG, TaskColumn.FILE_SIZE, size);
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setStage(int stage) {
        this.stage = stage;
        store(ValueType.INT, TaskColumn.STAGE, stage);
    }

    public void setHost(String host) {
        this.host = host;
        // A null host is stored as an empty string, while the field itself keeps null.
        store(ValueType.STRING, TaskColumn.HOST, host == null ? "" : host);
    }

    public void setCurrentUrl(String url) {
        // Changes memory only; no column is written, unlike the other setters nearby.
        this.currentUrl = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        store(ValueType.STRING, TaskColumn.FILE_NAME, fileName);
    }

    public void setEtag(String eTag) {
        this.eTag = eTag;
        store(ValueType.STRING, TaskColumn.E_TAG, eTag);
    }

    public void setLog(String summary) {
        this.summary = summary;
        store(ValueType.STRING, TaskColumn.SUMMARY, summary);
    }

    public void setFinishTime(long doneTime) {
        this.doneTime = doneTime;
        store(ValueType.LONG, TaskColumn.DONE_TIME, doneTime);
    }

    /**
     * Tasks are the same when their ids are: one row read twice gives two equal objects.
     */
    @Override
    public boolean equals(Object o) {
        // Every other field is ignored, and null or a non-task object gives false.
        return o instanceof DownloadTask && ((DownloadTask) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id itself, which keeps hashCode consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        // Prints the current URL, not the original, so a log line shows which address was being
        // fetched.
        return "DownloadTask{id=" + id + ", url=" + currentUrl + ", fileName=" + fileName
                + ", type=" + type + ", state=" + state + ", size=" + fileSize
                + ", downloaded=" + downloadSize + ", resume=" + resumeState + ", stage=" + stage + "}";
    }

    /**
     * Builds a task from a request (TaskInfoMapper) or from a table row (DownloadDbHelper).
     */
    public static class Builder {
        private final TaskChangeListener listener;
        private final int id;
        private final String url;
        /**
         * A name and folder left unset stay empty rather than null, so getFilePath never contains
         * "null".
         */
        private String fileName = "";
        private String folderPath = "";
        private String cookie;
        private String referer;
        private String pkgName;
        private String businessId;
        private TaskPriority taskPriority = TaskPriority.NORMAL;
        private String fileMd5;
        private NetworkPolicy networkPolicy = NetworkPolicy.ALL_NETWORK;
        private String extra;
        private long fileSize;
        private String retryUrl;
        private DownloadPriority type = DownloadPriority.NORMAL;
        private DownloadStatus state = DownloadStatus.CREATE;
        private long downloadSize;
        private int progress;
        private PauseReason pauseReason = PauseReason.NONE;
        private DownloadError error;
        private long createTime;
        private long doneTime;
        private long remoteFileSize;
        private String remoteMd5;
        private String eTag;
        private String uniqueId;
        private String tempFileName;
        private ResumeState resumeState = ResumeState.NONE;
        private String realPath;
        private String runPath;
        private int stage;
        private boolean post;
        private String postData;
        private String summary;
        private String host;
        /**
         * Starts as an empty map, and setExtMap ignores null, so a built task always has a
         * non-null extras map.
         */
        private Map<String, String> extMap = new HashMap<>();
        private List<String> trackUrls;

        /**
         * id and url cannot change after this; url becomes both the original and the first current
         * URL of the task.
         */
        public Builder(TaskChangeListener listener, int id, String url) {
            this.listener = listener;
            this.id = id;
            this.url = url;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public Builder setReferer(String referer) {
            this.referer = referer;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setTaskPriority(TaskPriority taskPriority) {
            this.taskPriority = taskPriority;
            return this;
        }

        public Builder setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setRetryUrl(String retryUrl) {
            this.retryUrl = retryUrl;
            return this;
        }

        public Builder setNetworkPolicy(NetworkPolicy networkPolicy) {
            this.networkPolicy = networkPolicy;
            return this;
        }

        public Builder setType(DownloadPriority type) {
            this.type = type;
            return this;
        }

        public Builder setState(DownloadStatus state) {
            this.state = state;
            return this;
        }

        public Builder setDownloadSize(long downloadSize) {
            this.downloadSize = downloadSize;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setPauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public Builder setError(DownloadError error) {
            this.error = error;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setDoneTime(long doneTime) {
            this.doneTime = doneTime;
            return this;
        }

        public Builder setRemoteFileSize(long remoteFileSize) {
            this.remoteFileSize = remoteFileSize;
            return this;
        }

        public Builder setRemoteMd5(String remoteMd5) {
            this.remoteMd5 = remoteMd5;
            return this;
        }

        public Builder setETag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setTempFileName(String tempFileName) {
            this.tempFileName = tempFileName;
            return this;
        }

        public Builder setDetectResult(ResumeState resumeState) {
            this.resumeState = resumeState;
            return this;
        }

        public Builder setRealPath(String realPath) {
            this.realPath = realPath;
            return this;
        }

        public Builder setRunPath(String runPath) {
            this.runPath = runPath;
            return this;
        }

        public Builder setStage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setPostData(String postData) {
            this.postData = postData;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setExtMap(Map<String, String> extMap) {
            // Passing null keeps the current map, which is the empty default unless a map was set
            // earlier.
            if (extMap != null) {
                this.extMap = extMap;
            }
            return this;
        }

        public Builder setTrackUrls(List<String> trackUrls) {
            this.trackUrls = trackUrls;
            return this;
        }

        public DownloadTask build() {
            // May be called more than once. Each task built this way shares the same extMap and
            // trackUrls objects, because the constructor copies references, not contents.
            return new DownloadTask(this);
        }
    }
}
