package com.dortano.multicriteriasdk.utils;

import android.util.Log;

/**
 * SDK 日志，统一加 "MultiSdk" 前缀的标签输出到 logcat。
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "MultiSdk";

    private static String tag(String tag) {
        return DEFAULT_TAG + "-" + tag;
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }
}
