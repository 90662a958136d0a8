/*
 * Runs each task on its own new thread, but all of these threads lock one shared object, so tasks
 * never overlap. The lock does not fix which waiting task goes next.
 */
package com.rallefen.hmdoctor.common.utils;

/**
 * 想要在后台线程中依次做一些任务， 这些任务又需要彼此是同步的， 即一个执行完了再执行下一个
 */
public class SyncTaskRunner {

    private static Object mLock = new Object();

    public static void execute(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    runnable.run();
                }
            }
        }).start();
    }

}
