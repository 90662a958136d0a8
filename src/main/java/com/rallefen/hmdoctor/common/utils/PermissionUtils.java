/*
 * Opens the system's details page for this app, where the user can grant permissions by hand.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import android.app.Activity;

/**
 * 权限相关
 */
public class PermissionUtils {

    /**
     * 打开本应用的系统设置页（手动授予权限）
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs a new task; an
        // Activity caller opens the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
