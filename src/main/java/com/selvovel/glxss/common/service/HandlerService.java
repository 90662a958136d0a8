/*
 * Base Android Service that runs Runnables either on the main thread or on a private worker
 * thread. The worker Handler is created in onCreate, and its looper is quit in onDestroy. The
 * worker Handler and its thread id are changed under the write lock of a fair read-write lock and
 * read by queueEvent and removeEvent under its read lock. Tasks queued before onCreate or after
 * onDestroy are dropped with a warning, so subclasses must call super.onCreate before scheduling
 * work.
 */
package com.selvovel.glxss.common.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import com.selvovel.glxss.common.thread.HandlerThreadFactory;
import com.selvovel.glxss.common.utils.Logger;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * description 基于Handler的Service（提供UI线程与工作线程的任务调度）
 */

public abstract class HandlerService extends Service {
    private final static String TAG = "";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Thread uiThread = uiHandler.getLooper().getThread();
    private Handler workerHandler;
    /**
     * Stays -1 until onCreate; queueEvent compares it with the caller's thread id to run work
     * inline when the worker itself is calling.
     */
    private long workerThreadId = -1;
    private ReentrantReadWriteLock stateLock;

    @Override
    public void onCreate() {
        super.onCreate();
        stateLock = new ReentrantReadWriteLock(true);
        stateLock.writeLock().lock();
        if (workerHandler == null) {
            workerHandler = HandlerThreadFactory.createHandler(TAG);
            workerThreadId = workerHandler.getLooper().getThread().getId();
        }
        stateLock.writeLock().unlock();
    }

    @Override
    public synchronized void onDestroy() {
        stateLock.writeLock().lock();
        if (workerHandler != null) {
            try {
                // Looper.quit drops messages still waiting in the queue, so queued or delayed
                // worker tasks that have not started never run.
                workerHandler.getLooper().quit();
            } catch (Exception ignored) {

            }
            workerHandler = null;
        }
        stateLock.writeLock().unlock();
        super.onDestroy();
    }

    /**
     * Run task in UI thread
     */
    public final void runOnUiThread(final Runnable task, long delayed) {
        if (task == null) {
            Logger.w(TAG, "task is null");
            return;
        }
        // Removing first makes a repeated post of the same Runnable replace the pending one:
        // posting with 500 ms and then with 0 from the main thread cancels the 500 ms run and runs
        // the task once, now.
        uiHandler.removeCallbacks(task);
        // Runs inline only with no delay and on the main thread, and then logs any exception here;
        // a posted task that throws is not caught by this method.
        if (delayed <= 0 && Thread.currentThread() == uiThread) {
            try {
                task.run();
            } catch (Exception e) {
                Logger.w(TAG, e);
            }
        } else {
            uiHandler.postDelayed(task, delayed);
        }
    }

    /**
     * remove the task from ui thread
     */
    public final void removeFromUiThread(final Runnable task) {
        if (task == null) {
            Logger.w(TAG, "task is null");
            return;
        }
        uiHandler.removeCallbacks(task);
    }

    /**
     * Run task in Child thread
     */
    protected final synchronized void queueEvent(final Runnable task, long delayed) {
        if (task == null) {
            Logger.w(TAG, "task is null");
            return;
        }
        if (workerHandler == null) {
            Logger.w(TAG, "WorkerHandler not created");
            return;
        }
        try {
            stateLock.readLock().lock();
            // Checked again under the read lock, which onCreate and onDestroy exclude while they
            // change the handler.
            if (workerHandler == null) {
                Logger.w(TAG, "WorkerHandler not created");
            } else {
                workerHandler.removeCallbacks(task);
                // A positive delay always posts. Otherwise a caller already on the worker thread
                // runs the task at once, and any other caller appends it to the worker queue.
                if (delayed > 0) {
                    workerHandler.postDelayed(task, delayed);
                } else if (workerThreadId == Thread.currentThread().getId()) {
                    task.run();
                } else {
                    workerHandler.post(task);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e);
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * 移除工作线程中任务
     *
     * @param task runnable
     */
    protected final synchronized void removeEvent(final Runnable task) {
        if (task == null) {
            Logger.w(TAG, "task is null");
            return;
        }
        try {
            stateLock.readLock().lock();
            if (workerHandler != null) {
                workerHandler.removeCallbacks(task);
            }
            stateLock.readLock().unlock();
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }
}
