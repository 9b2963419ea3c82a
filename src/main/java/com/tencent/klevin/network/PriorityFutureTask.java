/*
 * Gives pooled tasks a total order: the lower priority value goes first, then the earlier-built
 * task.
 */
package com.tencent.klevin.network;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A request task that the priority pool orders by its priority: the smaller value runs first (ad
 * requests 1, default 2, log uploads 3); equal priorities keep their submission order.
 */
public class PriorityFutureTask<V> extends FutureTask<V> implements Comparable<PriorityFutureTask<?>> {
    private static long sequence;
    private final int priority;
    private final long order;

    public PriorityFutureTask(Callable<V> callable, int priority) {
        super(callable);
        this.priority = priority;
        // The class lock keeps each order unique and increasing even when tasks are built on
        // several threads.
        synchronized (PriorityFutureTask.class) {
            this.order = sequence++;
        }
    }

    @Override
    public int compareTo(PriorityFutureTask<?> other) {
        if (priority != other.priority) {
            return priority < other.priority ? -1 : 1;
        }
        // E.g. a priority-1 task built tenth beats a priority-2 task built first; two priority-2
        // tasks run in the order they were built.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
