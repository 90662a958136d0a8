/*
 * Stand-in for com.selvovel.support.logger (a "pretty" logcat printer): formats a message
 * (String.format with the arguments), adds the thread name and the calling methods as the
 * PrettyLogger settings ask, and writes it to logcat framed by a box.
 */
package com.selvovel.support.logger;

import android.util.Log;

/**
 * Formats each message with String.format, falling back to the raw text when there are no
 * arguments or formatting throws, and prints it to logcat as one boxed entry under the tag of the
 * current PrettyLogger settings. The box can show the thread name and up to methodCount caller
 * frames, found by skipping this class's own frames plus methodOffset, printed outermost first
 * with growing indent.
 */
public final class LogPrinter {
    private static final String TOP = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM = "└────────────────────────────────────────────────────────";
    private static final String SIDE = "│ ";
    private static volatile PrettyLogger config = PrettyLogger.newBuilder().build0();

    private LogPrinter() {
    }

    static void setConfig(PrettyLogger logger) {
        if (logger != null) {
            config = logger;
        }
    }

    public static void verbose(String message, Object... args) {
        print(Log.VERBOSE, null, message, args);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void errorWithThrowable(Throwable throwable, String message, Object... args) {
        print(Log.ERROR, throwable, message, args);
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    private static synchronized void print(int priority, Throwable throwable, String message, Object... args) {
        PrettyLogger cfg = config;
        String text = format(message, args);
        if (throwable != null) {
            text = text + " : " + Log.getStackTraceString(throwable);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(TOP).append('\n');
        if (cfg.showThreadInfo) {
            sb.append(SIDE).append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        if (cfg.methodCount > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            int start = callerIndex(trace) + cfg.methodOffset;
            int end = Math.min(trace.length, start + cfg.methodCount);
            if (start < end) {
                if (cfg.showThreadInfo) {
                    sb.append(MIDDLE).append('\n');
                }
                String indent = "";
                for (int i = end - 1; i >= start; i--) {
                    StackTraceElement e = trace[i];
                    sb.append(SIDE).append(indent).append(simpleName(e.getClassName())).append('.')
                            .append(e.getMethodName()).append(" (").append(e.getFileName()).append(':')
                            .append(e.getLineNumber()).append(")\n");
                    indent += "   ";
                }
            }
            sb.append(MIDDLE).append('\n');
        }
        for (String line : text.split("\n")) {
            sb.append(SIDE).append(line).append('\n');
        }
        sb.append(BOTTOM);
        Log.println(priority, cfg.tag, sb.toString());
    }

    /** Index of the first frame outside this class. */
    private static int callerIndex(StackTraceElement[] trace) {
        for (int i = 0; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(LogPrinter.class.getName())) {
                return i;
            }
        }
        return trace.length;
    }

    private static String simpleName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
