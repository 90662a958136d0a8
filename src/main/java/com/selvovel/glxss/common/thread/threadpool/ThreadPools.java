package com.selvovel.glxss.common.thread.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Makes named ThreadPools.
 */
public class ThreadPools {
    /** A pool of a fixed number of threads. */
    public static ThreadPool create(int threads, String name) {
        return new ThreadPool(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), name);
    }

    /**
     * A pool of up to max threads; when keepAlive is positive, threads end after keepAlive without work. Tasks wait in
     * an unbounded queue.
     */
    public static ThreadPool create(int core, int max, long keepAlive, TimeUnit unit, String name) {
        ThreadPool pool = new ThreadPool(max, max, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), name);
        pool.allowCoreThreadTimeOut(keepAlive > 0);
        return pool;
    }
}
