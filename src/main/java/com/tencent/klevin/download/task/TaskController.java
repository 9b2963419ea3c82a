/*
 * Defines control over a download: pause and resume, checks for ready, finished and running, and
 * access to its DownloadInfo. TaskCallback reports when a task is added for a file path, and its
 * integer result together with the file, task info and error.
 */
package com.tencent.klevin.download.task;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.FileInfo;

public interface TaskController {

	void pause();

	void resume();

	boolean isReady();

	boolean isFinished();

	boolean isRunning();

	DownloadInfo getTaskInfo();
	
	interface TaskCallback {
		void onTaskAdded(String filePath, TaskController controller);
		void onTaskResult(int taskResult, FileInfo fileInfo, DownloadInfo taskInfo, DownloadError error);
	}
}
