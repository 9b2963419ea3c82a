/*
 * Range task for a file split across threads: the progress counter is shared, so each task adds
 * its own earlier bytes, and the download ends when the shared count reaches the total.
 */
package com.tencent.klevin.core.download.impl;

import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;

/**
 * One of the threads of a large file (MultiStrategy). Bytes a range had from an earlier run count
 * once; the thread that brings the last bytes in reports the download complete.
 */
public class MultiDownloadTask extends RangeDownloadTask {
    private boolean counted;

    public MultiDownloadTask(DownloadInfo downloadInfo, ThreadInfo threadInfo, ThreadInfoCache cache, DownloadListener listener) {
        super(downloadInfo, threadInfo, cache, listener);
    }

    @Override
    protected void onRunStart() {
        // onRunStart runs on every start, pauses included; the flag limits the add to the first
        // run, since later runs count their bytes as they read them.
        if (!counted) {
            counted = true;
            downloadInfo.addDownloadedLength(threadInfo.getFinished());
        }
    }

    @Override
    protected void onRangeDone() {
        // Only the task whose finish() returns true reports; the other tasks finishing their
        // ranges stay silent.
        if (downloadInfo.finish()) {
            listener.onComplete(null);
        }
    }
}
