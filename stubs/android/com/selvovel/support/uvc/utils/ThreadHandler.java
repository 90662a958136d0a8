/*
 * Stand-in for com.selvovel.support.uvc (UVC camera helpers): a Handler on its own started
 * HandlerThread. Quit it through getLooper().quit()/quitSafely().
 */
package com.selvovel.support.uvc.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadHandler extends Handler {

    private ThreadHandler(Looper looper) {
        super(looper);
    }

    public static ThreadHandler create(String name) {
        HandlerThread thread = new HandlerThread(name == null ? "ThreadHandler" : name);
        thread.start();
        return new ThreadHandler(thread.getLooper());
    }
}
