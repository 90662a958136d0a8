/*
 * Decides whether a screen, given by its full class name, is the top or the base activity of any
 * task the ActivityManager reports. It walks the running tasks and compares class names.
 */
package com.rallefen.hmdoctor.chat.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 判断某个界面是否正在运行
 */
public class ActivityChecker {

    private ActivityChecker() {
    }

    /**
     * @param className 界面的完整类名
     * @return 该界面在本应用的任务栈中（栈顶或栈底）时为 true
     */
    public static boolean isActivityRunning(Context context, String className) {
        // A null context, a null class name, a missing service or a missing task list each give
        // false rather than an error.
        if (context == null || className == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks == null) return false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (isSame(task.topActivity, className) || isSame(task.baseActivity, className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSame(ComponentName component, String className) {
        // Null components never match, and the comparison is an exact, case-sensitive string
        // match.
        return component != null && className.equals(component.getClassName());
    }
}
