/*
 * Runs download tasks on its own handler thread: it keeps a list of active workers and a sorted
 * queue of waiting tasks, starts queued tasks while slots are free, and reacts to network changes
 * by pausing, requeuing or resuming work. Callbacks from task callers, workers and the network
 * monitor only log and then hand a runnable to postTask, so every change to the worker list and
 * the queue happens on the scheduler thread. Starting a task creates or reuses a Worker, registers
 * this scheduler as its listener and adds it to runners. A worker's later completion, error or
 * stop callback removes it and calls scheduleNext to fill the freed slot. High-priority tasks
 * start at once and are not counted against maxRunning. State changes go to the dispatcher taken
 * from context, and deletes and restarts are also written to the TaskDao.
 */
package com.tencent.klevin.download.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.api.DownloadContext;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.TaskPriority;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.TaskQueue;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.core.net.NetworkMonitor;
import com.tencent.klevin.download.core.net.NetworkType;
import com.tencent.klevin.download.task.NetworkPolicy;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.database.TaskDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class DownloadScheduler extends HandlerThread
        implements TaskListener, Worker.Listener, NetworkMonitor.NetworkChangeListener {
    /**
     * Workers that were started and not yet released; findRunner, releaseRunner and
     * pauseAllForMobile take entries out.
     */
    private final LinkedList<Worker> runners = new LinkedList<>();
    /**
     * Tasks waiting for a slot; scheduleNext takes from the head, and the list is sorted with
     * comparator whenever it is rebuilt.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    private final Comparator<DownloadTask> comparator = new TaskComparator();

    private final NetworkMonitor networkMonitor;
    private final DownloadContext context;
    private final WorkerListener taskStore;
    private final TaskDao repository;
    private final int maxRunning;
    /**
     * Bound to this thread's looper once the constructor has started the thread; until then it is
     * null.
     */
    private Handler handler;

    private TaskQueue hook;

    DownloadScheduler(DownloadContext context, TaskDao repository) {
        super("down_sdl", -1);
        this.context = context;
        this.repository = repository;
        // The running-slot limit; hasFreeSlot compares against this value.
        this.maxRunning = this.context.getMaxRunningTasks();
        this.taskStore = this.context.getEventDispatcher();
        this.networkMonitor = this.context.getFileHelper();
        this.networkMonitor.addListener(this);

        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "DownloadScheduler() init");
        // start() must come before getLooper(), which waits until the looper exists, so the
        // handler can be created on the next line.
        start();
        handler = new Handler(getLooper());

        // In debug mode unfinished tasks are loaded and scheduled; otherwise stored tasks in
        // PROGRESS are only set to PAUSE and nothing is started.
        if (this.context.isDebugMode()) {
            loadAllTasks();
        } else {
            pauseProgressTasks();
        }
    }

    /**
     * Sets PAUSE through setState on each stored task left in PROGRESS; no dispatcher event is
     * sent and no task is queued.
     */
    private void pauseProgressTasks() {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "progress2pause ...");
                    List<DownloadTask> tasks = repository.getAllTasks();
                    for (DownloadTask task : tasks) {
                        if (task.getState() == DownloadStatus.PROGRESS) {
                            task.setState(DownloadStatus.PAUSE);
                        }
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Sorts unfinished stored tasks by the current network: high-priority tasks start at once and
     * the others join pendingTasks. On mobile only ALL_NETWORK tasks are taken and the rest are
     * set to PAUSE. On any other network type no task is taken or changed. Example on MOBILE: a
     * HIGH task with ALL_NETWORK starts, a normal ALL_NETWORK task is queued, and a task with WIFI
     * policy becomes PAUSE.
     */
    private void loadNonFinishTasks() {
        List<DownloadTask> loadAllNonFinishList = repository.getUnfinishedTasks();
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "loadAllNonFinishList size:["
                + (loadAllNonFinishList == null ? 0 : loadAllNonFinishList.size()) + "]");

        if (loadAllNonFinishList != null) {
            final NetworkType networkType = networkMonitor.getNetworkType();
            final boolean isMobileNetwork = networkType == NetworkType.MOBILE;
            final boolean isWifiNetwork = networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN;
            final List<DownloadTask> highList = new ArrayList<>();
            for (DownloadTask task : loadAllNonFinishList) {
                NetworkPolicy networkPolicy = task.getNetworkPolicy();
                if (isWifiNetwork) {
                    if (task.getTaskPriority() == TaskPriority.HIGH) {
                        highList.add(task);
                    } else {
                        pendingTasks.add(task);
                    }
                } else if (isMobileNetwork) {
                    if (networkPolicy == NetworkPolicy.ALL_NETWORK) {
                        if (task.getTaskPriority() == TaskPriority.HIGH) {
                            highList.add(task);
                        } else {
                            pendingTasks.add(task);
                        }
                    } else {
                        task.setState(DownloadStatus.PAUSE);
                    }
                }
            }

            // Sorting comes before the high tasks start, so scheduleNext then sees the queue in
            // comparator order.
            Collections.sort(pendingTasks, comparator);
            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "loadAllNonFinishList [HIGH] = " + highList);
            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "loadAllNonFinishList [NORMAL] =" + pendingTasks);

            // High tasks skip the slot check, matching hasFreeSlot, which does not count them.
            if (!highList.isEmpty()) {
                for (DownloadTask task : highList) {
                    startTask(task);
                }
            }

            scheduleNext();
        }
    }

    // Runs the task on the scheduler thread, inline when already on it.
    private void postTask(Runnable task) {
        if (hook != null) {
            hook.add(task);
        }
        // While handler is still null the runnable is not run here.
        if (handler != null) {
            if (handler.getLooper() == Looper.myLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

    /**
     * With retryImmediately set, the network check is skipped entirely. Otherwise no network, or a
     * mobile network with a WIFI-only policy, pauses the task with reason NO_NETWORK. Example: a
     * normal task on WIFI with maxRunning 2 and two normal runners active finds no slot, so it
     * becomes WAITING, goes to the queue tail, and scheduleNext runs again.
     */
    private void scheduleTask(DownloadTask task, boolean retryImmediately) {
        TaskPriority priority = task.getTaskPriority();
        NetworkType networkType = networkMonitor.getNetworkType();

        boolean canStart = true;
        if (!retryImmediately) {
            if (networkType == NetworkType.NO_NETWORK) {
                canStart = false;
            } else if (networkType == NetworkType.MOBILE) {
                if (task.getNetworkPolicy() == NetworkPolicy.WIFI) {
                    canStart = false;
                }
            }
        }

        if (canStart) {
            if (priority == TaskPriority.HIGH || hasFreeSlot()) {
                startTask(task);
            } else {
                // Clears any earlier pause reason before the task is reported WAITING.
                task.setPauseReason(PauseReason.NONE);
                task.setState(DownloadStatus.WAITING);
                taskStore.onStateChanged(DownloadStatus.WAITING, task);
                enqueuePending(task);
                scheduleNext();
            }
        } else {
            task.setPauseReason(PauseReason.NO_NETWORK);
            task.setState(DownloadStatus.PAUSE);
            taskStore.onStateChanged(DownloadStatus.PAUSE, task);
        }
    }

    /**
     * Reuses the task's existing Worker when there is one; otherwise it builds a DownloadRunner
     * from the slices the repository holds for the task id. If building the runner throws, nothing
     * is added and the task is not queued again.
     */
    private void startTask(DownloadTask task) {
        Worker runner = task.getRunner();
        if (runner == null) {
            List sliceList = repository.getAllSlices(task.getTaskId());
            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "[START_RIGHT_NOW] called with: task = [" + task + "]"
                    + ", sliceList = [" + sliceList + "]");
            try {
                runner = new DownloadRunner(task, sliceList, context, repository);
                // The worker joins runners before it starts, so slot counts include it and
                // findRunner can locate it.
                runners.addLast(runner);
                // The listener is set before start so the worker's callbacks reach this scheduler.
                runner.setListener(this);
                runner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            runners.addLast(runner);
            runner.setListener(this);
            runner.start();
        }
    }

    /**
     * Removing first keeps a task from being queued twice; the task ends at the tail whether or
     * not it was already queued.
     */
    private void enqueuePending(DownloadTask task) {
        pendingTasks.remove(task);
        pendingTasks.addLast(task);
    }

    /**
     * Does nothing without a network. Otherwise it starts tasks from the head while the head is
     * high priority or a slot is free, and stops at the first task that cannot start, so a high
     * task behind it waits too. Example: maxRunning 1 with one normal runner and queue [normal A,
     * high B]: A cannot start, the loop breaks, and B stays queued.
     */
    private void scheduleNext() {
        NetworkType networkType = networkMonitor.getNetworkType();
        DownloadTask nextTask;
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "scheduleNextDownloadTask: network=[" + networkType + "]"
                + ", running=[" + runners.size() + "]"
                + ", pending=[" + pendingTasks.size() + "]");

        if (networkType == NetworkType.NO_NETWORK) {
            return;
        }

        while ((nextTask = pendingTasks.peekFirst()) != null) {
            boolean isHigh = nextTask.getTaskPriority() == TaskPriority.HIGH;
            if (isHigh || hasFreeSlot()) {
                pendingTasks.remove(nextTask);
                startTask(nextTask);
            } else {
                break;
            }
        }
    }

    // High-priority tasks do not count against the running limit.
    private boolean hasFreeSlot() {
        int count = 0;
        // Counts over a copy of runners; null workers and workers without a task are not counted.
        // Example: maxRunning 3 and runners holding two normal tasks and one high task gives a
        // count of 2, so a slot is free.
        List<Worker> tmpList = new ArrayList<>(runners);
        for (Worker runner : tmpList) {
            if (runner == null) continue;
            DownloadTask task = runner.getTask();
            if (task == null) continue;
            if (task.getTaskPriority() != TaskPriority.HIGH) count++;
        }
        return count < maxRunning;
    }

    /**
     * Matches by task id and removes the found worker from runners as it goes, so its slot counts
     * as free from this point. Returns null when no started worker has that id.
     */
    private Worker findRunner(DownloadTask task) {
        Worker target = null;
        for (Iterator<Worker> iterator = runners.iterator(); iterator.hasNext(); ) {
            Worker runner = iterator.next();

            if (runner.getTask().getTaskId() == task.getTaskId()) {
                target = runner;
                iterator.remove();
                break;
            }
        }

        return target;
    }

    /**
     * Reports DELETE, then removes the task's stored record and releases it; the task is not taken
     * out of pendingTasks here, so callers that may have it queued remove it first.
     */
    private void deleteTask(DownloadTask task) {
        task.setState(DownloadStatus.DELETE);
        taskStore.onStateChanged(DownloadStatus.DELETE, task);
        repository.removeTask(task.getTaskId());
        task.release();
    }

    /**
     * Discards the stored slices and resets the task, then puts it back at the queue tail, where a
     * later scheduleNext can start it.
     */
    private void restartTask(DownloadTask task) {
        task.setState(DownloadStatus.RESTART);
        taskStore.onStateChanged(DownloadStatus.RESTART, task);
        repository.removeSlices(task.getTaskId());
        task.reset();
        task.release();
        enqueuePending(task);
    }

    /**
     * Cancels the worker and drops it from runners; the removal has no effect when findRunner or
     * pauseAllForMobile already took it out.
     */
    private void releaseRunner(Worker runner) {
        runner.cancel();
        runners.remove(runner);
    }

    /**
     * Stops each running worker with NO_NETWORK, and their onStopped callbacks then release them
     * without scheduling. Queued tasks get the NO_NETWORK reason and a PAUSE event, and the queue
     * is emptied, so nothing starts until a later network change rebuilds it.
     */
    private void pauseAllForNoNetwork() {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "pauseAllTasksCauseByNoNetwork() called");
        PauseReason reason = PauseReason.NO_NETWORK;
        for (Worker runner : runners) {
            if (runner != null) {
                runner.stop(reason);
            }
        }

        for (DownloadTask task : pendingTasks) {
            if (task != null) {
                task.setPauseReason(reason);
                taskStore.onStateChanged(DownloadStatus.PAUSE, task);
            }
        }

        pendingTasks.clear();
    }

    private void resumeAllForWifi() {
        // The queue is rebuilt from unfinished tasks in storage, skipping stored tasks whose id
        // already has a runner: those go on as they are.
        pendingTasks.clear();
        // Ids of tasks already held by workers, used to leave those tasks out of the rebuilt
        // queue.
        Map<Integer, DownloadTask> tmpTaskMap = new HashMap<>();
        for (Worker runner : runners) {
            if (runner == null) continue;
            DownloadTask task = runner.getTask();
            if (task == null) continue;
            tmpTaskMap.put(task.getTaskId(), task);
        }

        List<DownloadTask> resumeTaskList = repository.getUnfinishedTasks();
        if (resumeTaskList != null) {
            if (!tmpTaskMap.isEmpty()) {
                for (Iterator<DownloadTask> iterator = resumeTaskList.iterator(); iterator.hasNext(); ) {
                    DownloadTask task = iterator.next();
                    if (task != null && tmpTaskMap.containsKey(task.getTaskId())) {
                        iterator.remove();
                        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "resumeAllTasksCauseByWifi() skip task:" + task);
                    }
                }
            }
            pendingTasks.addAll(resumeTaskList);
        }
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "resumeAllTasksCauseByWifi() list:" + resumeTaskList);
        // Sorted before scheduleNext so the head is chosen by priority value and then by creation
        // time.
        Collections.sort(pendingTasks, comparator);
        scheduleNext();
    }

    /**
     * Stops every worker with AUTO_PAUSE and empties runners, then rebuilds the queue from non-APK
     * tasks only: the ones just stopped, the ones already queued, and unfinished stored tasks not
     * yet in the list, which contains checks with equals. Queued APK tasks get AUTO_PAUSE and a
     * PAUSE event, while running APK tasks are only stopped. scheduleNext then starts non-APK work
     * within the slot limit.
     */
    private void pauseAllForMobile() {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "pauseTaskListCauseByMobileNetwork() called");
        Iterator<Worker> iterator = runners.iterator();
        LinkedList<DownloadTask> tmpPendingTasks = new LinkedList<>();
        while (iterator.hasNext()) {
            Worker runner = iterator.next();
            if (runner != null) {
                runner.stop(PauseReason.AUTO_PAUSE);
                DownloadTask task = runner.getTask();
                if (task != null) {
                    if (task.getType() != DownloadPriority.APK) {
                        tmpPendingTasks.add(task);
                    }
                }
            }
            // Null entries are removed too, so runners is empty after the loop and every slot
            // counts as free.
            iterator.remove();
        }

        for (DownloadTask task : pendingTasks) {
            if (task.getType() == DownloadPriority.APK) {
                task.setPauseReason(PauseReason.AUTO_PAUSE);
                taskStore.onStateChanged(DownloadStatus.PAUSE, task);
            } else {
                tmpPendingTasks.add(task);
            }
        }

        List<DownloadTask> awaitingTasks = repository.getUnfinishedTasks();
        if (awaitingTasks != null) {
            for (DownloadTask task : awaitingTasks) {
                if (task.getType() != DownloadPriority.APK && !tmpPendingTasks.contains(task)) {
                    tmpPendingTasks.add(task);
                }
            }
        }

        pendingTasks.clear();
        pendingTasks.addAll(tmpPendingTasks);
        Collections.sort(pendingTasks, comparator);
        scheduleNext();
    }

    /**
     * Reports CREATE at once on the caller's thread, then decides on the scheduler thread whether
     * the task starts, waits or pauses, with the network checks applied.
     */
    @Override
    public void onTaskStart(final DownloadTask task) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "startDownloadTask: " + task);
        taskStore.onStateChanged(DownloadStatus.CREATE, task);
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    scheduleTask(task, false);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * A task already COMPLETE is ignored. Otherwise a running task is stopped with the given
     * reason and its onStopped callback releases it, while a task that is not running is taken out
     * of the queue and marked PAUSE here. scheduleNext runs in both cases because findRunner has
     * already freed the slot.
     */
    @Override
    public void onTaskError(final DownloadTask task, final PauseReason reason) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "pauseDownloadTask() called with: task = [" + task + "]"
                + ", reason = [" + reason + "]");
        if (task.getState() == DownloadStatus.COMPLETE) {
            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "pauseDownloadTask() " +
                    "[ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }

        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Worker target = findRunner(task);
                    task.setPauseReason(reason);
                    if (target == null) {
                        pendingTasks.remove(task);
                        task.setState(DownloadStatus.PAUSE);
                        taskStore.onStateChanged(DownloadStatus.PAUSE, task);
                    } else {
                        target.stop(reason);
                    }
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Schedules the task again as onTaskStart does, but without the CREATE event; with
     * retryImmediately true it starts or queues even without a suitable network.
     */
    @Override
    public void onTaskFinish(final DownloadTask task, final boolean retryImmediately) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "resumeDownloadTask() called with: task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    scheduleTask(task, retryImmediately);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Deletes the task. A running worker is stopped with REMOVE and deleteTask runs later in
     * onStopped; a task that is not running is dequeued and deleted at once.
     */
    @Override
    public void onTaskPause(final DownloadTask task) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "removeDownloadTask() called with: task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Worker target = findRunner(task);
                    if (target != null) {
                        target.stop(PauseReason.REMOVE);
                    } else {
                        pendingTasks.remove(task);
                        deleteTask(task);
                    }
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Restarts the task. A running worker is stopped with RESTART and restartTask runs later in
     * onStopped; otherwise the task is dequeued, reset and put back at the queue tail.
     */
    @Override
    public void onTaskRemove(final DownloadTask task) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "restartDownloadTask() called with: task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Worker target = findRunner(task);
                    if (target != null) {
                        target.stop(PauseReason.RESTART);
                    } else {
                        pendingTasks.remove(task);
                        restartTask(task);
                    }
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void post(Runnable task) {
        postTask(task);
    }

    @Override
    public void onComplete(final Worker worker, final DownloadTask task) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "onRunnerOk() called task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseRunner(worker);
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void onError(final Worker worker, final DownloadTask task, final DownloadError cause) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "onRunnerFailed() called task = [" + task + "]"
                + ", error = [" + cause + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseRunner(worker);
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void onStopped(final Worker worker, final DownloadTask task, final PauseReason reason) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "onRunnerPause() called task = [" + task + "]"
                + ", reason = [" + reason + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseRunner(worker);
                    // A NO_NETWORK stop returns before scheduleNext, so no other task takes the
                    // slot while offline; reasons other than REMOVE and RESTART, such as
                    // AUTO_PAUSE, only release the worker and schedule the next task.
                    if (reason == PauseReason.NO_NETWORK) {
                        return;
                    } else if (reason == PauseReason.REMOVE) {
                        deleteTask(task);
                    } else if (reason == PauseReason.RESTART) {
                        restartTask(task);
                    }
                    scheduleNext();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void onNetworkChanged(final NetworkType networkType) {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "onNetworkSwitch: [" + networkType + "]");
                    if (networkType == NetworkType.NO_NETWORK) {
                        pauseAllForNoNetwork();
                    } else if (networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN) {
                        resumeAllForWifi();
                    } else if (networkType == NetworkType.MOBILE) {
                        pauseAllForMobile();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Queues the loading of unfinished tasks on the scheduler thread; the constructor calls it in
     * debug mode.
     */
    public void loadAllTasks() {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadLog.log("KLEVINSDK_DOWNLOAD::DownScheduler", "loadAllNonFinishList ...");
                    loadNonFinishTasks();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Orders tasks by priority value, smaller first, and within equal priority by creation time,
     * earlier first.
     */
    private static class TaskComparator implements Comparator<DownloadTask> {

        @Override
        public int compare(DownloadTask l, DownloadTask r) {
            if (l.getTaskPriority() == r.getTaskPriority()) {
                // Example: two tasks of the same priority created at 100 and 200 compare as -1, so
                // the one created at 100 sorts first; comparing with > and == rather than
                // subtracting keeps large times from overflowing.
                return l.getCreateTime() > r.getCreateTime() ? 1 : l.getCreateTime() == r.getCreateTime() ? 0 : -1;
            } else {
                int left = l.getTaskPriority().getValue();
                int right = r.getTaskPriority().getValue();
                return left > right ? 1 : left == right ? 0 : -1;
            }
        }
    }
}
