/*
 * Reports each uncaught exception, as a title plus full stack trace, through a CrashCallback, then
 * passes the crash on. init saves the previous default handler and registers this singleton in its
 * place. uncaughtException reports first, waits only after a report that returned normally, and
 * then either delegates to the saved handler or ends the process itself.
 */
package com.rallefen.hmdoctor;

import android.content.Context;

import org.xutils.common.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理：把异常标题和堆栈交给CrashCallback上报（上报请求是异步的，留出发送时间），
 * 然后交回系统原来的处理器结束进程。
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    /** 交回原处理器前等待上报请求发出的时间（毫秒） */
    private static final long REPORT_WAIT_MS = 3000;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CrashHandler2 instance;

    private Context context;
    private CrashCallback callback;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler2() {
    }

    public static synchronized CrashHandler2 getInstance() {
        if (instance == null) {
            instance = new CrashHandler2();
        }
        return instance;
    }

    /**
     * Must be called before crashes can be reported. A second call keeps the handler saved earlier
     * instead of saving itself, which would make uncaughtException call itself.
     */
    public void init(Context context, CrashCallback callback) {
        this.context = context;
        this.callback = callback;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean reported = false;
        if (callback != null && ex != null) {
            try {
                callback.report(ex.toString(), getStackTrace(ex));
                reported = true;
            } catch (Throwable e) {
                LogUtil.e("crash report failed: " + e);
            }
        }
        // The wait happens only when report returned normally; a null callback or a report that
        // throws goes straight to the next step.
        if (reported) {
            try {
                Thread.sleep(REPORT_WAIT_MS);
            } catch (InterruptedException ignored) {
                // Sets the interrupt flag again, since the exception cleared it.
                Thread.currentThread().interrupt();
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no saved handler, the process ends itself.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Uses printStackTrace to write the full trace, including causes, into a string.
     */
    public static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    public interface CrashCallback {
        /**
         * @param mode       异常标题（异常类名和信息）
         * @param stacktrace 完整堆栈
         */
        void report(String mode, String stacktrace);
    }
}
