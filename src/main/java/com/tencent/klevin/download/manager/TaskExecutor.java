/*
 * Runs a given Runnable; how and on which thread is left to implementations.
 */
package com.tencent.klevin.download.manager;

public interface TaskExecutor {

    void execute(Runnable runnable);
}
