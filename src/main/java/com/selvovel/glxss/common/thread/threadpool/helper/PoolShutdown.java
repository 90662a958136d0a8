package com.selvovel.glxss.common.thread.threadpool.helper;

import com.selvovel.glxss.common.thread.threadpool.ThreadPool;

import java.util.concurrent.TimeUnit;

/**
 * Shuts a pool down: no new tasks, a short wait for the running ones, then interrupts what is left.
 */
public class PoolShutdown {
    private final ThreadPool pool;

    public PoolShutdown(ThreadPool pool) {
        this.pool = pool;
    }

    public void shutdown() {
        if (pool == null || pool.isShutdown()) {
            return;
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
