/*
 * Splits a task's byte span into one to three contiguous ranges with no gaps, indexed from zero
 * and sized by total length.
 */
package com.tencent.klevin.download.core.range;

import java.util.LinkedList;
import java.util.List;

public class RangeSplitter {

    public static List<Range> split(int taskId, long start, long len) {
        List<Range> ranges = new LinkedList<>();
        int chunks;
        long chunkSize;
        // 小于 20MB 不分段，小于 50MB 分两段，否则分三段
        if (len < 20971520L) {
            chunks = 1;
        } else if (len < 52428800L) {
            chunks = 2;
        } else {
            chunks = 3;
        }
        if (chunks == 1) {
            // A zero length gives start..start-1, a range that is already complete.
            ranges.add(new Range(taskId, 0, start, start + len - 1));
            return ranges;
        }
        // The first chunk gets the rounded-up share plus one percent, the middle ones split the
        // rest evenly, and the last takes what remains. For example, len 30,000,000 gives base
        // 15,000,000, a first range from start to start+15,150,000, and a last range from
        // start+15,150,001 to start+29,999,999.
        long baseChunkSize = (len + chunks - 1) / chunks;
        long minChunkSize = (long) (baseChunkSize + baseChunkSize * 0.01f);
        chunkSize = (len - minChunkSize) / (chunks - 1);
        long chunkStart = start;
        long chunkEnd = start;
        for (int idx = 0; idx < chunks; ++idx) {
            if (idx == 0) {
                chunkEnd += minChunkSize;
            } else if (idx == chunks - 1) {
                chunkEnd =  start + len - 1;
            } else {
                chunkEnd += chunkSize;
            }
            ranges.add(new Range(taskId, idx, chunkStart, chunkEnd));
            chunkStart = chunkEnd + 1;
        }
        return ranges;
    }
}
