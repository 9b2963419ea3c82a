package com.tencent.klevin.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    public static final String TAG = "KLEINSDK_ThreadPool";
    public static ThreadPoolUtil mThreadPoolManager = null;
    /**
     * Four fixed worker threads; extra tasks wait in an unbounded queue.
     */
    public ExecutorService mExecutorService = Executors.newFixedThreadPool(4);

    public static synchronized ThreadPoolUtil getInstance() {
        if (mThreadPoolManager == null) {
            mThreadPoolManager = new ThreadPoolUtil();
        }
        return mThreadPoolManager;
    }

    /**
     * A pool whose waiting tasks are taken in priority order: the queue orders them by their own
     * compareTo, so every task handed to it must be Comparable (e.g. a priority FutureTask).
     * With an unbounded queue the pool never grows past its four core threads.
     */
    public static ExecutorService createPriorityPool() {
        return new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    public void executeRunnable(Runnable runnable) {
        try {
            if (runnable == null) {
                return;
            }
            if (mExecutorService == null) {
                return;
            }
            // Once unInit has shut the pool down, execute throws RejectedExecutionException, which
            // is caught and logged, so the task is dropped.
            mExecutorService.execute(runnable);
        } catch (Exception e) {
            Log.e(TAG, "executeRunnable error : " + e.getMessage());
        }
    }

    public void unInit() {
        try {
            if (mExecutorService != null) {
                mExecutorService.shutdown();
            }
            // Clears the singleton so the next getInstance builds a fresh pool; tasks already
            // queued still finish because shutdown does not cancel them.
            mThreadPoolManager = null;
        } catch (Exception e) {
            Log.e(TAG, "unInit error : " + e.getMessage());
        }
    }
}
