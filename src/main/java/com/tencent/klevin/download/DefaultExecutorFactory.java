/*
 * Supplies a TaskExecutor that forwards every runnable to ThreadPools.getIoExecutor(). Each call
 * returns a new wrapper, and the pool is looked up on every execute call, not when the wrapper is
 * made.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.download.manager.TaskExecutor;
import com.tencent.klevin.download.util.ThreadPools;

/**
 * The executor workers run on when the config gives none: the shared IO pool.
 */
public class DefaultExecutorFactory {
    public static TaskExecutor getDefaultExecutor() {
        return new TaskExecutor() {
            @Override
            public void execute(Runnable runnable) {
                ThreadPools.getIoExecutor().execute(runnable);
            }
        };
    }
}
