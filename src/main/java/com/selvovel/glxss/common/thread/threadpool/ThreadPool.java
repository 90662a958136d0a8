package com.selvovel.glxss.common.thread.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool whose threads carry the pool's name; each task is run under a name of its own.
 */
public class ThreadPool extends ThreadPoolExecutor {
    private final String name;

    ThreadPool(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue, final String name) {
        super(core, max, keepAlive, unit, queue, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        });
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Runs task on the pool; the worker thread takes taskName while it runs. */
    public void execute(final String taskName, final Runnable task) {
        execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String old = current.getName();
                current.setName(name + ":" + taskName);
                try {
                    task.run();
                } finally {
                    current.setName(old);
                }
            }
        });
    }
}
