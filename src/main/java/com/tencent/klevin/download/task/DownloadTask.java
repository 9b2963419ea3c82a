/*
 * Defines a runnable download unit that can be started and asked whether it is cancelled or
 * paused, with a listener reporting start, byte progress, pause, resume and completion; a
 * DownloadError is passed on completion.
 */
package com.tencent.klevin.download.task;

import com.tencent.klevin.download.DownloadError;

public interface DownloadTask extends Runnable {
	
	
	interface DownloadListener {
		
		void onStart();
		
		void onProgress(long currentOffset, long contentLength);
		
		void onPause();
		
		void onResume();
		
		void onComplete(DownloadError error);
	}

	void start();

	boolean isCancelled();

	boolean isPaused();
}
