/*
 * Static logging front end that sends every call to LogPrinter through six private methods, each
 * formatting the tag and message as "tag = %s  | msg = %s". The short names (i, w, e, d, v) and
 * long names (info, warn, error, debug) are aliases, and overloads without a tag pass a constant
 * tag. The error overloads that take a Throwable hand it to the printer, while the warn ones log
 * only its message.
 */
package com.selvovel.glxss.common.utils;

import com.selvovel.support.logger.LogPrinter;
import com.selvovel.support.logger.PrettyLogger;

/**
 * description: 日志管理类
 */

public class Logger {

    private static final PrettyLogger LOG_CONFIG = PrettyLogger.newBuilder()
            .tag("")
            .showThreadInfo(true)
            .methodCount(3)
            .methodOffset(1)
            .build();

    private static boolean debugEnabled = false;
    private static boolean fileLogEnabled = false;


    public static void i(String content) {
        i("", content);
    }

    public static void w(String content) {
        w("", content);
    }

    /**
     * Logs only getMessage, so no stack trace is printed and a throwable without a message shows
     * as null; th must not be null.
     */
    public static void w(Throwable th) {
        w("", th.getMessage());
    }

    public static void e(String content) {
        e("", content);
    }

    /**
     * Forwards to the three-argument form, so the tag argument ends up as the message text with
     * the throwable attached.
     */
    public static void e(String tag, Throwable th) {
        e("", tag, th);
    }

    public static void v(String tag, String content) {
        logVerbose(tag, content);
    }

    public static void d(String tag, String content) {
        logDebug(tag, content);
    }

    public static void i(String tag, String content) {
        logInfo(tag, content);
    }

    public static void w(String tag, String content) {
        logWarn(tag, content);
    }

    public static void w(String tag, Throwable th) {
        logWarn(tag, th.getMessage());
    }

    public static void e(String tag, String content) {
        logError(tag, content);
    }

    public static void e(String tag, String content, Throwable th) {
        logErrorWithThrowable(tag, content, th);
    }

    // Callers use these longer names for i/w/e/d.
    public static void info(String content) { i(content); }
    public static void info(String tag, String content) { i(tag, content); }
    public static void warn(String content) { w(content); }
    public static void warn(String tag, String content) { w(tag, content); }
    /**
     * Unlike error(tag, th), this keeps only the throwable's message.
     */
    public static void warn(String tag, Throwable th) { w(tag, th); }
    public static void error(String content) { e(content); }
    public static void error(String tag, String content) { e(tag, content); }
    public static void error(String tag, Throwable th) { e(tag, th); }
    public static void error(String tag, String content, Throwable th) { e(tag, content, th); }
    public static void debug(String tag, String content) { d(tag, content); }

    /**
     * log.v
     *
     * @param tag tag
     * @param obj obj
     */

    private static void logVerbose(String tag, Object obj) {
        // Example: v("Net", "timeout") prints "tag = Net  | msg = timeout" at verbose level.
        LogPrinter.verbose("tag = %s  | msg = %s", tag, obj);
    }

    /**
     * log.d
     *
     * @param tag tag
     * @param obj obj
     */

    private static void logDebug(String tag, Object obj) {
        LogPrinter.debug("tag = %s  | msg = %s", tag, obj);
    }

    /**
     * log.i
     *
     * @param tag tag
     * @param obj obj
     */

    private static void logInfo(String tag, Object obj) {
        LogPrinter.info("tag = %s  | msg = %s", tag, obj);
    }

    /**
     * log.w
     *
     * @param tag tag
     * @param obj obj
     */

    private static void logWarn(String tag, Object obj) {
        LogPrinter.warn("tag = %s  | msg = %s", tag, obj);
    }

    /**
     * log.e
     *
     * @param tag tag
     * @param obj obj
     */
    private static void logError(String tag, Object obj) {
        LogPrinter.error("tag = %s  | msg = %s", tag, obj);
    }

    /**
     * log.e
     *
     * @param tag tag
     * @param obj obj
     */
    private static void logErrorWithThrowable(String tag, Object obj, Throwable throwable) {
        // The throwable is passed ahead of the format arguments, separate from the text.
        LogPrinter.errorWithThrowable(throwable, "tag = %s  | msg = %s", tag, obj);
    }
}
