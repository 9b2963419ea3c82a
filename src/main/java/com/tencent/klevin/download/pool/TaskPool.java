package com.tencent.klevin.download.pool;

/**
 * The download environment's task pool (DownloadEnv.getTaskPool).
 */
public interface TaskPool {
}
