/*
 * Delivers download state changes to registered listeners on one dedicated background thread.
 * dispatch turns the task into a DownloadTaskInfo snapshot on the caller's thread and posts a
 * runnable to this thread's Handler. dispatchStateChange then logs the change, copies the listener
 * list under its lock and calls each listener outside that lock. Listeners may be added or removed
 * from any thread, and the single instance starts its thread the first time getInstance is called.
 */
package com.tencent.klevin.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.TaskQueue;
import com.tencent.klevin.download.util.DownloadLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发下载任务的状态变化和下载进度，回调在独立的HandlerThread中执行。
 */
public class CallDispatcher extends HandlerThread implements CallbackDispatcher {
    /**
     * Holds the last logged progress bucket (progress / 10) for each task id; an entry is dropped
     * when the task gets any state other than PROGRESS.
     */
    private final SparseArray<Integer> taskProgress = new SparseArray();
    private Handler handler;
    private final TaskInfoConverter infoConverter = new TaskInfoMapper();
    private TaskQueue taskQueue;
    private final List<DownloadListener2> listeners = new ArrayList();
    /**
     * Reusable copy of the listeners, filled only inside dispatchStateChange, so callbacks loop
     * over a copy and may call addListener or removeListener without disturbing the loop.
     */
    private final List<DownloadListener2> pendingListeners = new ArrayList();

    static CallDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private CallDispatcher() {
        // Passes 10 as the thread priority.
        super("down_callback", 10);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and otherwise waits until the looper is ready.
        this.start();
        this.handler = new Handler(this.getLooper());
    }

    private void dispatchStateChange(DownloadStatus status, DownloadTaskInfo task) {
        if (status == DownloadStatus.PROGRESS) {
            // 进度每增加10%才记录一次日志
            int newProgress = task.progress;
            Integer lastProgress = this.taskProgress.get(task.id);
            // Example: with a stored bucket of 3 (from 37%), 39% is skipped because 39 / 10 = 3,
            // but 40% is logged because 4 > 3.
            if (lastProgress == null || newProgress / 10 > lastProgress) {
                DownloadLog.debug("KLEVIN_DOWN::CallDispatcher", "PROGRESS_CHANGE status=[" + status + "], TASK_ID=[" + task.id + "], name=[" + task.fileName + "], progress=[" + newProgress + "]");
                this.taskProgress.put(task.id, newProgress / 10);
            }
        } else {
            DownloadLog.debug("KLEVIN_DOWN::CallDispatcher", "STATE_CHANGE status=[" + status + "], TASK_ID=[" + task.id + "], name=[" + task.fileName + "]");
            this.taskProgress.remove(task.id);
        }

        synchronized(this.listeners) {
            this.pendingListeners.clear();
            this.pendingListeners.addAll(this.listeners);
        }
        this.notifyListeners(status, task, this.pendingListeners);
    }

    private void notifyListeners(DownloadStatus status, DownloadTaskInfo downloadTask, List<DownloadListener2> listeners) {
        for (DownloadListener2 listener : listeners) {
            listener.onStateChanged(status, downloadTask);
        }

    }

    @Override
    public void dispatch(DownloadStatus status, DownloadTask task) {
        // Converted here, on the caller's thread, so listeners see the task's values as they were
        // at dispatch time even if the task changes before the runnable runs.
        final DownloadTaskInfo downloadTask = this.infoConverter.convert(task);
        Runnable sendNotice = new Runnable() {
            @Override
            public void run() {
                CallDispatcher.this.dispatchStateChange(status, downloadTask);
            }
        };
        if (this.taskQueue != null) {
            this.taskQueue.add(sendNotice);
        }

        this.handler.post(sendNotice);
    }

    @Override
    public void addListener(DownloadListener2 listener) {
        synchronized(this.listeners) {
            // Null listeners and listeners already registered (by equals) are ignored, so each
            // listener is called once per change.
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(DownloadListener2 downloadListener) {
        synchronized(this.listeners) {
            this.listeners.remove(downloadListener);
        }
    }

    private static final class InstanceHolder {
        private static CallDispatcher instance = new CallDispatcher();
    }
}
