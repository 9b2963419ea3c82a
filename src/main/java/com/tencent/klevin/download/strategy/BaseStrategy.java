/*
 * Holds the shared state a download strategy needs and splits a file into byte ranges for download
 * tasks. The constructor reads the total length from the download info and derives a cache key
 * from the file URL. Subclasses then call buildThreadInfos to get one range per thread, reused
 * from the cache when it has entries, or buildThreadInfo for one explicit range.
 */
package com.tencent.klevin.download.strategy;

import com.tencent.klevin.core.download.DownloadConfig;
import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.DownloadUtils;
import com.tencent.klevin.core.download.FileInfo;
import com.tencent.klevin.core.download.ThreadInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;
import com.tencent.klevin.download.task.DownloadTask.DownloadListener;

import java.util.List;

/**
 * 下载策略
 */
abstract class BaseStrategy {

	protected static final String TAG = "KLEVIN_DownloadStrategy";

	protected DownloadListener listener;

	protected DownloadInfo downloadInfo;

	protected long totalLength;

	protected ThreadInfoCache threadInfoCache;

	protected final FileInfo fileInfo;

	protected String cacheKey;

	protected final DownloadConfig config;


	public BaseStrategy(DownloadInfo info, ThreadInfoCache cache, DownloadListener callbacks, FileInfo file, DownloadConfig c) {
		this.totalLength = info.getTotalLength();
		this.downloadInfo = info;
		this.threadInfoCache = cache;
		this.listener = callbacks;
		this.fileInfo = file;
		// The key ties cached thread ranges to this URL, so a later strategy for the same URL
		// finds the ranges saved before.
		this.cacheKey = DownloadUtils.generateKey(file.getUrl());
		this.config = c;
	}
	
	protected List<ThreadInfo> buildThreadInfos(long totalLength) {
		// Any missing collaborator yields null rather than ranges, which callers must handle.
		if (fileInfo == null || threadInfoCache == null || config == null) {
			return null;
		}
		List<ThreadInfo> infos = threadInfoCache.getThreadInfos(cacheKey);
		// New ranges are built only when the cache holds none for this key; otherwise the cached
		// ranges, with their progress, are returned as they are. The list from the cache must be
		// non-null and mutable, since ranges are added to it.
		if (infos.isEmpty()) {
			int threadNum = config.getThreadCount();
			for(int i = 0; i < threadNum; i++) {
				// Each thread gets totalLength / threadNum bytes. With a length of 10 and 3
				// threads the chunk is 3, giving 0–2, 3–5 and 6–10, so the last thread also takes
				// the remainder.
				long startLocation = totalLength / threadNum * i;
				long endLocation;
				if (i == threadNum - 1) {
					endLocation = totalLength;
				} else {
					endLocation = startLocation + totalLength / threadNum - 1;
				}
				ThreadInfo info = new ThreadInfo(i, cacheKey, fileInfo.getUrl(), startLocation, endLocation, 0);
				infos.add(info);
			}
		}
		return infos;
	}
	
	protected ThreadInfo buildThreadInfo(long startLocation, long endLocation) {
		if (fileInfo == null) {
			return null;
		}
		// A single explicit range always uses thread id 0.
		ThreadInfo info = new ThreadInfo(0, cacheKey, fileInfo.getUrl());
		info.setStart(startLocation);
		info.setEnd(endLocation);
		return info;
	}
}
