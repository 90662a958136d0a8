/*
 * Catches uncaught exceptions for one activity: crashes judged to come from recording audio
 * without permission go to the listener, while others go to the handler that was installed before.
 * When the crash is on the main thread, the main message loop is re-entered so the screen keeps
 * running. The constructor reads the current default handler and unwraps one layer if it is
 * another instance of this class or an ActivityCrashHandler. Because each screen installs its own
 * instance, this unwrapping keeps every instance pointing at the same earlier handler instead of
 * nesting handlers.
 */
package com.rallefen.hmdoctor;

import android.app.Activity;
import android.os.Looper;

import org.xutils.common.util.LogUtil;

/**
 * 捕获未处理异常：因没有录音权限导致的崩溃交给回调处理，其它异常交给原来的处理器
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface NoAudioPremissonExceptionListener {
        void back();
    }

    private final Activity activity;
    private final NoAudioPremissonExceptionListener listener;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public UnhandledExceptionHandler(Activity activity, NoAudioPremissonExceptionListener listener) {
        this.activity = activity;
        this.listener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 每个界面都会重新设置，取最初的处理器，避免层层嵌套
        if (current instanceof UnhandledExceptionHandler) {
            current = ((UnhandledExceptionHandler) current).defaultHandler;
        } else if (current instanceof ActivityCrashHandler) {
            current = ((ActivityCrashHandler) current).getDefaultHandler();
        }
        this.defaultHandler = current;
    }

    /**
     * Lets other handlers unwrap this one in the same way this constructor unwraps them.
     */
    Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    /**
     * 录音器在没有录音权限时启动失败（AudioRecord/MediaRecorder 抛出的异常，或录音权限的 SecurityException）
     */
    static boolean isNoAudioPermission(Throwable ex) {
        // Walks the cause chain, outermost first, and stops at the first link that matches. A
        // SecurityException whose message mentions RECORD_AUDIO matches, and so does any throwable
        // with a frame from AudioRecord or MediaRecorder.
        for (Throwable t = ex; t != null; t = t.getCause()) {
            // String.valueOf turns a null message into "null", so contains never sees null.
            String msg = String.valueOf(t.getMessage());
            if (t instanceof SecurityException && msg.contains("RECORD_AUDIO")) {
                return true;
            }
            for (StackTraceElement e : t.getStackTrace()) {
                String cls = e.getClassName();
                if (cls.equals("android.media.AudioRecord") || cls.equals("android.media.MediaRecorder")) {
                    return true;
                }
            }
            // Stops if getCause returns the same object, which would otherwise loop forever on
            // that link.
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("uncaughtException in " + activity.getClass().getSimpleName(), ex);
        if (isNoAudioPermission(ex)) {
            // The listener may be null; the loop is still re-entered without it.
            if (listener != null) {
                listener.back();
            }
            if (thread == Looper.getMainLooper().getThread()) {
                // 主线程的消息循环已因异常退出，重新进入循环以继续处理界面消息
                try {
                    // Looper.loop only comes back by throwing, and the next exception is handled
                    // by this same method.
                    Looper.loop();
                } catch (Throwable next) {
                    uncaughtException(thread, next);
                }
            }
        } else if (defaultHandler != null) {
            // With no earlier handler, a non-audio exception is logged and then dropped.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
