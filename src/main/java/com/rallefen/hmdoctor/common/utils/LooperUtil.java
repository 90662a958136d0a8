/*
 * Runs each task on its own new thread, sharing one lock so at most one task runs at a time; start
 * order is not fixed.
 */
package com.rallefen.hmdoctor.common.utils;

public class LooperUtil {

    private static Object mLock = new Object();

    private LooperUtil() {

    }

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
