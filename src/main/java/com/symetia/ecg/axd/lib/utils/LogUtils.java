package com.symetia.ecg.axd.lib.utils;

import android.util.Log;

/**
 * Log output of the ECG library under one tag.
 */
public class LogUtils {
    private static final String TAG = "ECGLib";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
