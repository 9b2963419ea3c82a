/*
 * Logs a short record of one finished download. The builder collects the task, the cost, the speed
 * and one statistics entry per worker, and build() copies them into a summary whose report()
 * writes one task line followed by one line per worker.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.manager.WorkerStatistics;
import com.tencent.klevin.download.util.DownloadLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：为下载信息记录产生负责，输出时它只输出少量关键日志；
 */
public class DownloadSummary {

    public final DownloadTask task;
    private final List<WorkerStatistics> lines = new ArrayList<>();
    public final long cost;
    public final long speed;

    private DownloadSummary(DownloadTask task, long cost, long speed) {
        this.task = task;
        this.cost = cost;
        this.speed = speed;
    }

    /**
     * Nothing is logged when no task was set.
     */
    public void report() {
        if (task != null) {
            DownloadLog.info("KLEVIN_DOWN::DownSummary", "TASK_ID=[" + task.getTaskId() + "]"
                    + ", name=[" + task.getFileName() + "]"
                    + ", size=[" + task.getSize() + "]"
                    + ", cost=[" + cost + "]"
                    + ", speed=[" + speed + "]");
            for (WorkerStatistics e : lines) {
              DownloadLog.info("KLEVIN_DOWN::DownSummary", "TASK_ID=[" + task.getTaskId() + "] " + e.toString());
            }
        }
    }

    /**
     * build() copies the collected lines into the new summary, so lines added to the builder
     * afterwards do not change a summary that was already built.
     */
    public static final class SummaryBuilder {
        private List<WorkerStatistics> lines = new ArrayList<>();
        DownloadTask task;
        long cost;
        long speed;

        public SummaryBuilder() {
        }

        public SummaryBuilder setTask(DownloadTask task) {
            this.task = task;
            return this;
        }

        public SummaryBuilder setCost(long cost) {
            this.cost = cost;
            return this;
        }

        public SummaryBuilder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public SummaryBuilder addLine(WorkerStatistics entry) {
            lines.add(entry);
            return this;
        }

        public DownloadSummary build() {
            DownloadSummary r = new DownloadSummary(task, cost, speed);
            r.lines.addAll(lines);
            return r;
        }
    }
}
