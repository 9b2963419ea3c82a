/*
 * One hook, add, through which each posted runnable passes.
 */
package com.tencent.klevin.download;

/**
 * Optionally sees every callback the dispatcher posts.
 */
public interface TaskQueue {
    void add(Runnable runnable);
}
