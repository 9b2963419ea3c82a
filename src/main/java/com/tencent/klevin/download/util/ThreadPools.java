/*
 * Provides a lazily created shared executor for IO work and plain fixed-size pools. The IO
 * executor has no core threads, an unbounded maximum, a 10 second keep-alive and a
 * SynchronousQueue, so each submitted task runs on an idle thread or a new one. Its threads come
 * from NamedThreadFactory, which names them and makes them non-daemon at normal priority.
 */
package com.tencent.klevin.download.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

	private static ExecutorService ioExecutor;

	/**
	 * The executor is built on the first call; the method is synchronized, so all callers share
	 * one instance.
	 */
	public static synchronized ExecutorService getIoExecutor() {
		if (ioExecutor == null) {
			synchronized (ThreadPools.class) {
				if (ioExecutor == null) {
					ioExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
							new NamedThreadFactory("IO"));
				}
			}
		}
		return ioExecutor;
	}

	/**
	 * Each call creates a new pool, which the caller owns and must shut down.
	 */
	public static ExecutorService newFixedExecutor(int coreThreads){
	    return Executors.newFixedThreadPool(coreThreads);
	}

	private static class NamedThreadFactory implements ThreadFactory {
		/**
		 * Both counters are static, so thread numbers run on across all factory instances, and
		 * threadCount gives each factory its own prefix number.
		 */
		private static final AtomicInteger threadNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private static final AtomicInteger threadCount = new AtomicInteger(1);
		private final String namePrefix;
		private final String poolName;

		public NamedThreadFactory(String poolName) {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			// The first factory gets the prefix "KlevinAd-1-thread-", and its threads are named
			// with 1, 2, … after that prefix.
			namePrefix = "KlevinAd-"
					+ threadCount.getAndIncrement()
					+ "-thread-";
			this.poolName = poolName;
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r,
					namePrefix + threadNumber.getAndIncrement(), 0);
			DownloadLog.debug("KLEVIN_Download",
					"StubThread pollName = " + poolName + "=ThreadName="
							+ namePrefix + threadNumber.get());
			// New threads take their daemon flag and priority from the creating thread; resetting
			// them keeps pool threads non-daemon at normal priority.
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}
}
