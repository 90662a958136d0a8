/*
 * Reports whether this app's own process is currently in the foreground. It looks up the process
 * among the system's running app processes through the single shared instance, and returns false
 * whenever the context, the service or the process list is missing.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;

import java.util.List;

/**
 * 应用是否在前台
 */
public class Foreground {
    private static final Foreground INSTANCE = new Foreground();

    private Foreground() {
    }

    public static Foreground get() {
        return INSTANCE;
    }

    public boolean isForeground() {
        Context context = HmApplication.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // The app's entry is matched by process id, so only this process's importance decides the
        // result.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // False also covers the case where this process is not in the list at all.
        return false;
    }
}
