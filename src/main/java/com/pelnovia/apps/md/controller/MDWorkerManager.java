package com.pelnovia.apps.md.controller;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application's pool of worker threads. The threads are made on first use and are daemon
 * threads, so the pool never keeps the program from exiting.
 */
public class MDWorkerManager implements Executor {

    private final AtomicInteger threadCount = new AtomicInteger();
    private ExecutorService pool = null;

    public MDWorkerManager() {
    }

    /** Runs the task on one of the pool's threads. */
    public void execute(Runnable task) {
        getPool().execute(task);
    }

    /**
     * Synchronized so that two threads calling for the first time at once can't create two pools.
     */
    private synchronized ExecutorService getPool() {
        if (pool == null) {
            // A cached pool has no thread limit: idle threads are reused, and they end after sixty
            // seconds unused.
            pool = Executors.newCachedThreadPool(task -> {
                // The threads are numbered from 1 across the life of this manager: "MD Worker 1",
                // "MD Worker 2", and so on.
                Thread t = new Thread(task, "MD Worker " + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
        }
        return pool;
    }
}
