/*
 * Controls the status bar for an activity: its colour, a transparent bar with content drawn under
 * it, dark or light icons to suit day or night mode, and extra top room on a title bar. Many
 * public methods are aliases that forward to one of these behaviours. Every change is made by
 * adding or clearing window flags or decor-view system UI flags, so calls add to what earlier
 * calls set rather than replacing it. Each public method returns at once on a null activity.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：颜色、透明（内容延伸到状态栏下）、文字深浅色、为标题栏留出状态栏高度
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn, or the window would
        // ignore the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Layout flags let content start at the top of the screen, under the bar, while keeping
        // stable insets.
        addUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTransparent(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void initStatusBar(Activity activity) {
        setStatusBarTransparent(activity);
    }

    /**
     * 内容延伸到状态栏下（保留已设置的状态栏颜色）；传入的view顶部留出状态栏高度
     */
    public static void setTranslucent(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // Unlike setStatusBarTransparent, this leaves window flags and the bar colour untouched
        // and only extends the layout under the bar.
        addUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (view != null) {
            addStatusBarPadding(activity, view);
        }
    }

    /**
     * 内容延伸到状态栏下，标题栏顶部留出状态栏高度
     */
    public static void fitTitleBar(Activity activity, View titleBar) {
        setTranslucent(activity, titleBar);
    }

    public static void fitStatusBar(Activity activity, View view) {
        setTranslucent(activity, view);
    }

    /**
     * 状态栏文字按当前日/夜间模式设置深浅色
     */
    public static void setStatusBarStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isNightMode(activity)) {
            setDarkMode(activity);
        } else {
            setLightMode(activity);
        }
    }

    public static void initStatusBarMode(Activity activity) {
        setStatusBarStyle(activity);
    }

    /**
     * 深色界面：状态栏文字为浅色
     */
    public static void setDarkMode(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Only the light-status-bar bit is cleared, so other system UI flags already on the
            // decor view stay set.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 浅色界面：状态栏文字为深色
     */
    public static void setLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On versions below M there is no light status bar flag, so the icon colour is left
            // unchanged there.
            addUiFlags(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void applyDarkMode(Activity activity) {
        setDarkMode(activity);
    }

    public static void applyLightMode(Activity activity) {
        setLightMode(activity);
    }

    /**
     * Dark text is what light mode sets, so this simply forwards to setLightMode.
     */
    public static void setStatusBarTextDark(Activity activity) {
        setLightMode(activity);
    }

    private static int getStatusBarHeight(Activity activity) {
        // The height is read from the platform's own dimension resource; if it is not found the
        // result is 0 and no padding is added.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static void addUiFlags(Activity activity, int flags) {
        View decor = activity.getWindow().getDecorView();
        // ORing into the current visibility keeps flags set by earlier calls.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    private static boolean isNightMode(Activity activity) {
        // Only the night bits of uiMode are compared, so other mode bits do not affect the result.
        int mode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 只加一次：用tag记录已加过
     */
    private static void addStatusBarPadding(Activity activity, View view) {
        // A view is marked with a tag after it is padded, so repeated calls for the same view do
        // not keep adding height.
        Object tag = view.getTag(com.rallefen.hmdoctor.R.id.tag_status_bar_padding);
        if (Boolean.TRUE.equals(tag)) {
            return;
        }
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height is grown; wrap-content and match-parent are negative constants
        // and grow by the extra padding instead. For example, a 48px bar with a 24px status bar
        // becomes 72px with 24px more top padding.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        view.setTag(com.rallefen.hmdoctor.R.id.tag_status_bar_padding, Boolean.TRUE);
    }
}
