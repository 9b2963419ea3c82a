/*
 * Delivers download state changes to registered listeners on one dedicated background handler
 * thread, so listeners are called one at a time in the order events were posted. onStateChanged
 * converts the task to a DownloadTaskInfo on the calling thread and posts a runnable.
 * dispatchEvent then logs the event, limiting progress logs to one per 10% step, and notifies a
 * copy of the listener list. Listeners register through notifyError and are kept without
 * duplicates.
 */
package com.tencent.klevin.download.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.TaskInfoMapper;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.TaskQueue;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.util.DownloadLog;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher extends HandlerThread implements WorkerListener {

    /**
     * Guarded by its own monitor because notifyError runs on the caller's thread while
     * dispatchEvent reads the list on the handler thread.
     */
    private final List<DownloadListener2> pendingListeners = new ArrayList<>();
    /**
     * A reused copy taken under the lock, so listeners are called without holding it; only the
     * handler thread touches it.
     */
    private final List<DownloadListener2> snapshotListeners = new ArrayList<>();
    /**
     * Last logged progress decile per task id, so 37% is stored as 3; any non-progress status
     * removes the entry, so the next progress event logs again.
     */
    private final SparseArray<Integer> progressByTask = new SparseArray<>();

    private Handler handler;
    private final TaskFactory taskObserver = new TaskInfoMapper();
    private TaskQueue taskInterceptor;

    /**
     * The thread is started before the handler is created because getLooper() returns a looper
     * only for a started thread.
     */
    private CallbackDispatcher() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        start();
        handler = new Handler(getLooper());
    }

    /**
     * The instance, and with it the thread, is created when getInstance first loads this holder
     * class, which class initialization makes thread-safe.
     */
    private static final class InstanceHolder {
        private static CallbackDispatcher INSTANCE = new CallbackDispatcher();
    }

    static CallbackDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void dispatchEvent(final DownloadStatus status, DownloadTaskInfo task) {
        if (status == DownloadStatus.PROGRESS) {
            int progress = task.progress;
            Integer deliveredProgress = progressByTask.get(task.id);
            // Progress is only logged when it enters a new 10% step
            if (deliveredProgress == null || progress / 10 > deliveredProgress) {
                DownloadLog.info("KLEVINSDK_DOWNLOAD::CallDispatcher", "PROGRESS_CHANGE status=["
                        + status + "], TASK_ID=[" + task.id + "], name=["
                        + task.fileName + "], progress=[" + progress + "]");
                // The decile is stored, not the percentage: after 42% logs, 4 is kept, so 49% (4)
                // is skipped and 50% (5) logs again. Listeners below are still notified for every
                // event.
                progressByTask.put(task.id, progress / 10);
            }
        } else {
            DownloadLog.info("KLEVINSDK_DOWNLOAD::CallDispatcher", "STATE_CHANGE status=[" + status
                    + "], TASK_ID=[" + task.id + "], name=["
                    + task.fileName + "]");
            progressByTask.remove(task.id);
        }

        synchronized (pendingListeners) {
            snapshotListeners.clear();
            snapshotListeners.addAll(pendingListeners);
        }
        notifyListeners(status, task, snapshotListeners);
        snapshotListeners.clear();
    }

    private void notifyListeners(DownloadStatus status, DownloadTaskInfo task,
            List<DownloadListener2> listeners) {
        for (DownloadListener2 listener : listeners) {
            listener.onStateChanged(status, task);
        }
    }

    @Override
    public void onStateChanged(final DownloadStatus status, DownloadTask download) {
        // The conversion happens here on the calling thread, before the runnable is posted.
        final DownloadTaskInfo task = taskObserver.convert(download);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any throwable from logging or from a listener is reported here rather than
                // escaping the handler thread.
                try {
                    dispatchEvent(status, task);
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        };

        // When a TaskQueue is set, the same runnable is also added to it, in addition to the
        // handler post.
        if (taskInterceptor != null) {
            taskInterceptor.add(runnable);
        }
        handler.post(runnable);
    }

    @Override
    public void notifyError(DownloadListener2 listener) {
        synchronized (pendingListeners) {
            if (listener != null && !pendingListeners.contains(listener)) {
                pendingListeners.add(listener);
            }
        }
    }

}
