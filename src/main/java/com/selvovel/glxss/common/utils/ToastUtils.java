/*
 * Wraps Toast.makeText(...).show() with null guards: a null context, or a null message, skips the
 * toast silently.
 */
package com.selvovel.glxss.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts: a string resource, a message, or an error message (shown longer).
 */
public class ToastUtils {
    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Differs from showMessage only in duration: LENGTH_LONG instead of LENGTH_SHORT.
     */
    public static void showErrorMessage(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
