package com.selvovel.glxss.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Starts a HandlerThread with the given name and returns a Handler on its looper.
 */
public class HandlerThreadFactory {
    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name == null ? "" : name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
