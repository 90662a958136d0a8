package com.dortano.multicriteriasdk.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备任务的线程池：Builder.create(线程数).setPriority(优先级).build() 创建；
 * 每次执行前可用 setName / setDelay 指定下一个任务的线程名与延迟。
 */
public class ExecutorBuilder {

    private final ScheduledExecutorService executor;
    private String nextName;
    private long nextDelay;
    private TimeUnit nextUnit = TimeUnit.MILLISECONDS;

    private ExecutorBuilder(int poolSize, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "sdk-task-" + count.incrementAndGet());
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                return thread;
            }
        });
    }

    public synchronized ExecutorBuilder setName(String name) {
        this.nextName = name;
        return this;
    }

    public synchronized ExecutorBuilder setDelay(long delay, TimeUnit unit) {
        this.nextDelay = delay;
        this.nextUnit = unit;
        return this;
    }

    /** 按之前设置的名称与延迟执行 task，之后名称与延迟恢复为默认（无名称、立即执行） */
    public synchronized void execute(final Runnable task) {
        final String name = nextName;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                final Thread current = Thread.currentThread();
                final String previous = current.getName();
                if (name != null) {
                    current.setName(name);
                }
                try {
                    task.run();
                } finally {
                    current.setName(previous);
                }
            }
        }, nextDelay, nextUnit);
        nextName = null;
        nextDelay = 0;
        nextUnit = TimeUnit.MILLISECONDS;
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    public static class Builder {

        private final int poolSize;
        private int priority = Thread.NORM_PRIORITY;

        private Builder(int poolSize) {
            this.poolSize = poolSize;
        }

        public static Builder create(int poolSize) {
            return new Builder(poolSize);
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public ExecutorBuilder build() {
            return new ExecutorBuilder(poolSize, priority);
        }
    }
}
