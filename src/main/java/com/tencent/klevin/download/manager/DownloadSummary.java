/*
 * Holds one download's task, cost and speed plus per-slice statistics; Builder assembles it, and
 * printSummary writes it to the download log one line at a time.
 */
package com.tencent.klevin.download.manager;

import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.util.DownloadLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadSummary {
    /**
     * Filled only by build, from the builder's list.
     */
    private final List<WorkerStatistics> slices = new ArrayList<>();

    public final DownloadTask task;
    public final long cost;
    public final long speed;

    /**
     * Private, so instances come only from Builder.build.
     */
    private DownloadSummary(DownloadTask task, long duration, long speed) {
        this.task = task;
        this.cost = duration;
        this.speed = speed;
    }

    /**
     * Logs nothing when no task was set; otherwise it writes one line for the task and then one
     * line per slice, in the order they were added.
     */
    public void printSummary() {
        if (task == null) return;

        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownSummary", "TASK_ID=[" + task.getTaskId()
                + "], name=[" + task.getFileName()
                + "], size=[" + task.getSize()
                + "], cost=[" + cost
                + "], speed=[" + speed + "]");

        for (WorkerStatistics info : slices) {
            DownloadLog.log("KLEVINSDK_DOWNLOAD::DownSummary", "TASK_ID=[" + task.getTaskId() + "] " + info.toString());
        }
    }

    public static final class Builder {
        private List<WorkerStatistics> slices = new ArrayList<>();

        DownloadTask task;
        long cost;
        long speed;

        public Builder setTask(DownloadTask task) {
            this.task = task;
            return this;
        }

        public Builder setCost(long cost) {
            this.cost = cost;
            return this;
        }

        public Builder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public Builder addSlice(WorkerStatistics info) {
            this.slices.add(info);
            return this;
        }

        /**
         * Copies the collected slices into the new summary, so slices added to the builder
         * afterwards do not appear in it; fields never set stay null or 0.
         */
        public DownloadSummary build() {
            DownloadSummary info = new DownloadSummary(task, cost, speed);
            info.slices.addAll(slices);
            return info;
        }

    }
}
