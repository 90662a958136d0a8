/*
 * Static checks of the app's state for the message channel. One asks whether a named screen sits
 * in one of the app's tasks, and is passed straight to ActivityChecker. The other asks whether the
 * app's own process is outside the foreground.
 */
package com.rallefen.hmdoctor.chat.smack;

import android.app.ActivityManager;
import android.content.Context;

import com.rallefen.hmdoctor.chat.utils.ActivityChecker;

import java.util.List;

/**
 * 消息通道用到的界面/进程状态判断
 */
public class XmppUtils {

    private XmppUtils() {
    }

    /**
     * @param className 界面的完整类名
     */
    public static boolean isActivityRunning(Context context, String className) {
        return ActivityChecker.isActivityRunning(context, className);
    }

    /**
     * 本应用是否在后台（没有处于前台的进程）
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process is found by package name, and any importance other than foreground
            // counts as background, visible included.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A missing service, a missing process list or no matching process all count as
        // background.
        return true;
    }
}
