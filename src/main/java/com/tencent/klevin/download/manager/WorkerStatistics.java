/*
 * Holds one worker's timings, counts, speed and byte range as public final fields, printed on one
 * line by toString. DownloadWorker fills a Builder as it runs, adding connection, write and sleep
 * times per attempt and setting the totals, then build copies the current values into a new
 * snapshot. Repeated builds therefore reflect the progress made so far.
 */
package com.tencent.klevin.download.manager;

public class WorkerStatistics {

    public final int workerId;
    /**
     * Times are millisecond differences of elapsedRealtime as DownloadWorker records them;
     * connTime is the sum over all connection attempts.
     */
    public final long connTime;
    public final long totalTime;
    public final long readTime;
    public final long writeTime;
    public final long sleepTime;
    public final int retryCount;
    public final int redirectCount;
    /**
     * Bytes per millisecond over the copy loop, with integer division.
     */
    public final long speed;
    /**
     * Range of the slice when it was set, at creation or on detect assignment; it does not follow
     * the slice as it advances.
     */
    public final long rangeStart;
    public final long rangeEnd;

    private WorkerStatistics(int workerId, long connTime, long totalTime, long readTime, long writeTime, long sleepTime, int retryCount, int redirectCount, long speed, long rangeStart, long rangeEnd) {
        this.workerId = workerId;
        this.connTime = connTime;
        this.totalTime = totalTime;
        this.readTime = readTime;
        this.writeTime = writeTime;
        this.sleepTime = sleepTime;
        this.retryCount = retryCount;
        this.redirectCount = redirectCount;
        this.speed = speed;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public String toString(){
        return "WORKER_ID=[" + workerId +"]" +
                " (" + rangeStart + "-" + rangeEnd +")," +
                " conn_t=[" + connTime + "]," +
                " total_t=[" + totalTime + "]" +
                " read_t=[" + readTime + "]," +
                " write_t=[" + writeTime + "]," +
                " sleep_t=[" + sleepTime + "]," +
                " retry_t=[" + retryCount + "]," +
                " 302=[" + redirectCount +"]," +
                " speed=[" + speed + "]";
    }

    public static final class Builder {
        int workerId;

        long connTime;

        long totalTime;

        long readTime;

        long writeTime;

        long sleepTime;

        int retryCount;

        int redirectCount;

        long speed;

        long rangeStart;
        long rangeEnd;

        public Builder() {
        }

        /**
         * Adds the id to the current value rather than replacing it; on a new builder, which
         * starts at 0, a single call yields the id.
         */
        public Builder setWorkerId(int id) {
            workerId += id;
            return this;
        }

        /**
         * The add methods accumulate across calls while the set methods overwrite; for example,
         * attempts of 120 and 80 ms give connTime 200.
         */
        public Builder addConnTime(long connTime) {
            this.connTime += connTime;
            return this;
        }

        public Builder setTotalTime(long totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        public Builder setReadTime(long readTime) {
            this.readTime = readTime;
            return this;
        }

        public Builder addWriteTime(long writeTime) {
            this.writeTime += writeTime;
            return this;
        }

        public Builder addSleepTime(long sleepTime) {
            this.sleepTime += sleepTime;
            return this;
        }

        public Builder addRetry() {
            this.retryCount++;
            return this;
        }

        public Builder setRedirectCount(int redirectCount) {
            this.redirectCount = redirectCount;
            return this;
        }

        public Builder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public Builder setRangeStart(long start) {
            this.rangeStart = start;
            return this;
        }

        public Builder setRangeEnd(long end) {
            this.rangeEnd = end;
            return this;
        }

        /**
         * Copies the current values, so later builder calls do not change a snapshot that was
         * already built.
         */
        public WorkerStatistics build() {
            return new WorkerStatistics(workerId, connTime, totalTime, readTime, writeTime, sleepTime, retryCount, redirectCount, speed, rangeStart, rangeEnd);
        }
    }
}
