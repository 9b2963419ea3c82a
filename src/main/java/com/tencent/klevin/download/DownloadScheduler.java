/*
 * Runs download tasks on one dedicated handler thread, where public calls are turned into
 * runnables and every change to the runner map and wait queue happens. Each request goes through
 * schedule, which checks the current network and either starts a runner, queues the task or marks
 * it paused. Runners report back through the listener callbacks, which free their slot and pull
 * queued tasks forward. Network changes pause live runners or reschedule stored tasks that were
 * paused for network reasons.
 */
package com.tencent.klevin.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.klevin.download.network.NetworkObserver;
import com.tencent.klevin.download.network.NetworkType;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.db.DownloadTaskDao;
import com.tencent.klevin.download.env.DownloadEnv;
import com.tencent.klevin.download.task.NetworkPolicy;
import com.tencent.klevin.download.util.DownloadLog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs every task operation on its own thread, so the queue and the running runners need no
 * locking. At most MAX_RUNNING tasks download at once; the others wait in arrival order. It
 * pauses the running tasks when the network goes and continues the ones it paused when the
 * network comes back.
 */
final class DownloadScheduler extends HandlerThread
        implements TaskDispatcher, TaskRunner.RunnerListener, NetworkObserver.NetworkListener {
    private static final String TAG = "KLEVIN_DOWN::Scheduler";
    private static final int MAX_RUNNING = 2;

    private final DownloadEnv env;
    private final DownloadTaskDao repository;
    private final CallbackDispatcher dispatcher;
    /**
     * Running runners by task id.
     */
    private final SparseArray<TaskRunner> runners = new SparseArray<>();
    /**
     * FIFO queue of tasks waiting for a free slot; a task is never both here and in runners,
     * because schedule rejects any task id already in either.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    /**
     * Bound to this thread's looper, so anything posted through it runs on the scheduler thread.
     */
    private final Handler handler;

    DownloadScheduler(DownloadEnv env, DownloadTaskDao repository) {
        super("down_sdl");
        this.env = env;
        this.repository = repository;
        this.dispatcher = env.getCallbackDispatcher();
        // The thread must be started before getLooper, which waits until the looper exists; the
        // Handler needs that looper.
        start();
        this.handler = new Handler(getLooper());
        // Registered last, so a network callback can only arrive once the handler is set.
        env.getNetworkObserver().addListener(this);
    }

    @Override
    public void execute(Runnable runnable) {
        // Already on the scheduler thread the work runs inline, so a nested call keeps its order
        // instead of being queued behind later messages.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void start(final DownloadTask task) {
        execute(new Runnable() {
            @Override
            public void run() {
                // CREATE goes out before schedule, so listeners see it ahead of the WAITING, PAUSE
                // or running state that schedule produces.
                dispatcher.dispatch(DownloadStatus.CREATE, task);
                schedule(task, false);
            }
        });
    }

    @Override
    public void restart(final DownloadTask task) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Dropping the old runner and queue entry first makes isActive false, otherwise
                // schedule below would ignore the task as already active.
                stopRunner(task.getTaskId());
                removePending(task.getTaskId());
                // Nothing of the old file is kept: no ranges, no bytes.
                repository.deleteSegments(task.getTaskId());
                new File(task.getFilePath()).delete();
                task.setDownloadedBytes(0);
                task.setResumeState(ResumeState.NONE);
                schedule(task, false);
            }
        });
    }

    @Override
    public void resume(final DownloadTask task, final boolean retryImmediately) {
        execute(new Runnable() {
            @Override
            public void run() {
                schedule(task, retryImmediately);
            }
        });
    }

    @Override
    public void pause(final DownloadTask task, final PauseReason reason) {
        execute(new Runnable() {
            @Override
            public void run() {
                TaskRunner runner = runners.get(task.getTaskId());
                if (runner != null) {
                    // The runner reports PAUSE once its workers have stopped (onPause).
                    runner.pause2(reason);
                } else if (task.getState() != DownloadStatus.COMPLETE) {
                    removePending(task.getTaskId());
                    markPaused(task, reason);
                }
            }
        });
    }

    @Override
    public void delete(final DownloadTask task) {
        execute(new Runnable() {
            @Override
            public void run() {
                stopRunner(task.getTaskId());
                removePending(task.getTaskId());
                repository.deleteTask(task.getTaskId());
                repository.deleteSegments(task.getTaskId());
                new File(task.getFilePath()).delete();
                task.setState(DownloadStatus.DELETE);
                dispatcher.dispatch(DownloadStatus.DELETE, task);
                // The slot or queue entry just freed is handed to the next waiting task.
                scheduleNext();
            }
        });
    }

    @Override
    public void shutdown() {
        execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < runners.size(); i++) {
                    runners.valueAt(i).destroy();
                }
                runners.clear();
                pendingTasks.clear();
                // Ends the looper once messages already due have been handled.
                quitSafely();
            }
        });
    }

    private boolean isActive(int taskId) {
        if (runners.get(taskId) != null) {
            return true;
        }
        for (DownloadTask pending : pendingTasks) {
            if (pending.getTaskId() == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the task now, queues it when all slots are taken, or pauses it when the network does
     * not allow it (unless retryImmediately). A task already running or queued is left alone.
     */
    private void schedule(DownloadTask task, boolean retryImmediately) {
        if (isActive(task.getTaskId())) {
            DownloadLog.debug(TAG, "SCHEDULE ignore active task = [" + task + "]");
            return;
        }
        NetworkType networkType = env.getNetworkObserver().getNetworkType();
        if (!retryImmediately) {
            if (networkType == NetworkType.NO_NETWORK) {
                markPaused(task, PauseReason.NO_NETWORK);
                return;
            }
            if (networkType == NetworkType.MOBILE && task.getNetworkPolicy() == NetworkPolicy.WIFI) {
                markPaused(task, PauseReason.AUTO_PAUSE);
                return;
            }
        }
        // With MAX_RUNNING 2 and one runner live, the task runs now; with two live it waits at the
        // end of the queue.
        if (runners.size() < MAX_RUNNING) {
            run(task);
        } else {
            task.setState(DownloadStatus.WAITING);
            dispatcher.dispatch(DownloadStatus.WAITING, task);
            pendingTasks.addLast(task);
        }
    }

    private void run(DownloadTask task) {
        DownloadLog.debug(TAG, "RUN task = [" + task + "]");
        try {
            TaskRunner runner = new DownloadRunner(task, repository.getSegments(task.getTaskId()), env, repository);
            runner.setListener(this);
            // The runner is stored before start, so an end callback that arrives inline during
            // start can find it and remove it.
            runners.put(task.getTaskId(), runner);
            runner.start();
        } catch (DownloadException e) {
            // The runner could not open the file and has already reported FAILED.
            DownloadLog.warn(TAG, "RUN failed task = [" + task + "], " + e.getMessage());
        }
    }

    private void scheduleNext() {
        // Without a network the queue is left as it is; the next network change or runner end
        // tries again.
        if (env.getNetworkObserver().getNetworkType() == NetworkType.NO_NETWORK) {
            return;
        }
        // Fills every free slot in arrival order, e.g. one runner live and three waiting starts
        // only the first waiting task.
        while (runners.size() < MAX_RUNNING && !pendingTasks.isEmpty()) {
            run(pendingTasks.removeFirst());
        }
    }

    private void markPaused(DownloadTask task, PauseReason reason) {
        // The reason is set before the state and the dispatch, so listeners reading the paused
        // task see why it stopped.
        task.setPauseReason(reason);
        task.setState(DownloadStatus.PAUSE);
        dispatcher.dispatch(DownloadStatus.PAUSE, task);
    }

    private void stopRunner(int taskId) {
        TaskRunner runner = runners.get(taskId);
        if (runner != null) {
            runner.destroy();
            // Removing the entry frees the slot at once, without waiting for a callback from the
            // destroyed runner.
            runners.remove(taskId);
        }
    }

    private void removePending(int taskId) {
        // Removes every entry with this id, not just the first.
        for (Iterator<DownloadTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getTaskId() == taskId) {
                iterator.remove();
            }
        }
    }

    /**
     * Forgets a runner that has ended, unless another runner has taken its task's slot since.
     */
    private void onRunnerEnded(final TaskRunner runner, final DownloadTask task) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The identity check stops a late callback from a runner that restart replaced
                // from removing the new runner stored under the same task id.
                if (runners.get(task.getTaskId()) == runner) {
                    runners.remove(task.getTaskId());
                }
                // Runs even when the entry was not removed, so a waiting task still gets any slot
                // that is free.
                scheduleNext();
            }
        });
    }

    @Override
    public void onComplete(TaskRunner runner, DownloadTask task) {
        onRunnerEnded(runner, task);
    }

    @Override
    public void onPause(TaskRunner runner, DownloadTask task, PauseReason reason) {
        // The pause is already reported by the runner; here only its slot is released.
        onRunnerEnded(runner, task);
    }

    @Override
    public void onFailed(TaskRunner runner, DownloadTask task, DownloadError error) {
        onRunnerEnded(runner, task);
    }

    @Override
    public void onNetworkChanged(final NetworkType netType) {
        execute(new Runnable() {
            @Override
            public void run() {
                DownloadLog.debug(TAG, "NETWORK_CHANGED [" + netType + "]");
                if (netType == NetworkType.NO_NETWORK) {
                    // Runners only pause here; each leaves the map when its onPause arrives, and
                    // scheduleNext then keeps waiting tasks queued while there is no network.
                    for (int i = 0; i < runners.size(); i++) {
                        runners.valueAt(i).pause2(PauseReason.NO_NETWORK);
                    }
                    return;
                }
                // Tasks are read from the repository, so paused tasks with no runner or queue
                // entry are found too.
                for (DownloadTask task : repository.getUnfinishedTasks()) {
                    // User or other pauses are left alone; AUTO_PAUSE tasks come back only on
                    // WIFI, while NO_NETWORK tasks come back on any network, and on MOBILE a
                    // WIFI-only one is paused again by schedule as AUTO_PAUSE.
                    if (task.getState() == DownloadStatus.PAUSE && (task.getPauseReason() == PauseReason.NO_NETWORK
                            || (task.getPauseReason() == PauseReason.AUTO_PAUSE && netType == NetworkType.WIFI))) {
                        schedule(task, false);
                    }
                }
            }
        });
    }
}
