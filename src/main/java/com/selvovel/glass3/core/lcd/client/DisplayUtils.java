/*
 * Helpers that resolve a display id to a Display, build a GlxssPresentation showing a given view
 * on it at a fixed window size, and dismiss it again. GlassDisplay's capture callback calls them
 * in that order: getVirtualDisplay with the id the LCD service reports, then createPresentation
 * and show, then destroyPresentation on stop, error or release.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selvovel.glxss.common.utils.Logger;

public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    /**
     * 获取一个虚拟屏幕
     */
    public static Display getVirtualDisplay(Context context, int displayId) {
        // The lookup uses the application context. A missing DisplayManager and an unknown id both
        // yield null, which callers must check.
        DisplayManager displayManager = (DisplayManager) context.getApplicationContext()
                .getSystemService(Context.DISPLAY_SERVICE);
        Display display = null;
        if(displayManager != null){
            display = displayManager.getDisplay(displayId);
        }
        return display;
    }

    /**
     * 创建Presentation
     * @param context 上下文
     * @param contentView 内容View
     * @param display 虚拟屏幕
     * @param width 设定宽度
     * @param height 设定高度
     */
    public static Presentation createPresentation(Context context, View contentView, Display display, int width, int height) {
        return createPresentation(context, contentView, display, width, height, true);
    }

    /**
     * 创建Presentation
     * @param context 上下文
     * @param contentView 内容View
     * @param display 虚拟屏幕
     * @param width 设定宽度
     * @param height 设定高度
     * @param isOverLayWindow 是否浮窗
     */
    public static Presentation createPresentation(Context context, View contentView, Display display, int width, int height, boolean isOverLayWindow) {
        Presentation presentation = null;
        if (display != null) {
            try {
                presentation = new GlxssPresentation(context.getApplicationContext(), display);

                // A view can have only one parent, so a view still attached elsewhere is detached
                // first; otherwise setContentView would throw.
                if (contentView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) contentView.getParent();
                    viewGroup.removeView(contentView);
                }
                // Overwrites whatever background the view had.
                contentView.setBackgroundColor(Color.rgb(1, 1, 1));
                presentation.setContentView(contentView);

                // The presentation is built on the application context, not an activity, so with
                // isOverLayWindow the window gets an overlay type: TYPE_APPLICATION_OVERLAY from
                // Android O, TYPE_PHONE before. This is the window kind that LCDClient's
                // overlay-permission check covers.
                if (isOverLayWindow) {
                    Window window = presentation.getWindow();
                    if (window != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            window.setType(WindowManager.LayoutParams.TYPE_PHONE);
                        }
                    }
                }

                WindowManager.LayoutParams lp = presentation.getWindow().getAttributes();
                lp.width = width;
                lp.height = height;
                // Plain assignment, so every flag the window had is replaced by the single value
                // 8.
                lp.flags = 8;
                presentation.getWindow().setAttributes(lp);
            } catch (WindowManager.InvalidDisplayException ex) {
                Logger.error(TAG, "Couldn't show presentation!  Display was removed in " +
                        "the meantime.", ex);
            }
        }
        return presentation;
    }

    /**
     * 销毁一个Presentation
     * @param presentation Presentation
     */
    public static void destroyPresentation(Presentation presentation) {
        // Null is ignored, and exceptions from dismiss are printed and swallowed, so repeated
        // calls on the same object are harmless.
        if (presentation != null) {
            Logger.debug(TAG, "Dismissing presentation because the current route no longer "
                    + "has a presentation display.");
            try {
                presentation.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
