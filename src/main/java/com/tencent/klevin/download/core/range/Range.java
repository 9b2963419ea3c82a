/*
 * A byte range of one download task, inclusive at both ends. advance moves start forward, so
 * getLength gives what remains. Equality and hashing cover task id, index and both bounds, so a
 * range compares differently after each advance.
 */
package com.tencent.klevin.download.core.range;

public class Range {

    private int taskId;
    private int index;
    private long start;
    private long end;

    public Range(int taskId, int index, long start, long end) {
        this.taskId = taskId;
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public int getIndex() {
        return index;
    }

    public long getStart() {
        return start;
    }
    public long getEnd() {
        return end;
    }

    public void advance(long len) {
        this.start += len;
    }

    public boolean isComplete() {
        // Complete once start passes end. For example, start 0 and end 99 becomes complete after
        // advancing by 100, when start is 100 and the length is 0.
        return this.start > end;
    }

    public final long getLength() {
        return end - start + 1;
    }

    @Override
    public String toString() {
        return "[" + start + "-" + end + "," + getLength() + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || Range.class != o.getClass())
            return false;

        Range range = (Range) o;

        if (taskId != range.taskId)
            return false;
        if (index != range.index)
            return false;
        if (end != range.end)
            return false;
        return start == range.start;
    }

    @Override
    public int hashCode() {
        int result = taskId;
        result = 31 * result + index;
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (int) (start ^ (start >>> 32));
        return result;
    }
}
