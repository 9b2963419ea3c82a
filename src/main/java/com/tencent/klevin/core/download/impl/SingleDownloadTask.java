/*
 * It is the only thread, so each run resets the shared count to start + finished instead of adding
 * to it, and repeated runs never count twice; for start 500 and finished 200 the count begins at
 * 700. Its range being in means the download is done.
 */
package com.tencent.klevin.core.download.impl;

import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;

/**
 * The one thread of a small file, or of one going on from the bytes on disk (SingleStrategy):
 * everything before its range is in.
 */
public class SingleDownloadTask extends RangeDownloadTask {

    public SingleDownloadTask(DownloadInfo downloadInfo, ThreadInfoCache cache, ThreadInfo threadInfo, DownloadListener listener) {
        super(downloadInfo, threadInfo, cache, listener);
    }

    @Override
    protected void onRunStart() {
        downloadInfo.setDownloadedLength(threadInfo.getStart() + threadInfo.getFinished());
    }

    @Override
    protected void onRangeDone() {
        listener.onComplete(null);
    }
}
