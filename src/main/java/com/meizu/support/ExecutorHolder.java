/*
 * One cached thread pool shared by the whole process. Threads are made on demand, and threads idle
 * for 60 seconds are ended.
 */
package com.meizu.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executor. Unbounded, so a long-lived worker never starves other tasks.
 */
public class ExecutorHolder {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
