package com.selvovel.glxss.common.thread;

import android.os.Handler;

/**
 * Worker handlers: one new thread per handler, ended with quit().
 */
public class HandlerThreadUtils {
    public static Handler createHandler(String name) {
        return HandlerThreadFactory.createHandler(name);
    }

    /** Ends the handler's thread once the messages already queued have run. */
    public static void quit(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
    }
}
