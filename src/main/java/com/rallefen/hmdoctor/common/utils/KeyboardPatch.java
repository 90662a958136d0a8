/*
 * Shifts a content view up so a given input view stays above the soft keyboard, and back down when
 * the keyboard closes. enable registers a global layout listener on the window's decor view. On
 * each layout the listener estimates the keyboard height from the visible frame, scrolls
 * contentView by the overlap and stores that amount in y, which the collapse branch undoes.
 * disable removes the listener.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import org.xutils.common.util.LogUtil;

public class KeyboardPatch {

    private Activity activity;
    private View decorView;
    private View editext;
    private View contentView;

    /**
     * The decor view is read here, so the activity's window must already exist.
     */
    public KeyboardPatch(Activity act, View ContentView, View Editext) {
        activity = act;
        decorView = activity.getWindow().getDecorView();
        contentView = ContentView;
        editext = Editext;
    }

    public void enable() {
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    public void disable() {
        LogUtil.i("------------------------------------");
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= 19) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(
                    onGlobalLayoutListener);
        }
    }

    /**
     * Amount last scrolled up; it is reversed and cleared once the keyboard height is back to
     * zero.
     */
    private int y;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);

            int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Keyboard height estimate: display height minus the bottom of the visible frame, zero
            // when nothing covers the window.
            int diff = height - rect.bottom;

            WindowManager wm = activity.getWindowManager();
            int Screenheight = wm.getDefaultDisplay().getHeight();//获取手机当前屏幕的高
            int locationY[] = new int[2];
            editext.getLocationInWindow(locationY);//locationY[1]获取当前输入框在窗口中的位置
            int editextHeight = editext.getBottom();//获取当前输入框底部相对父布局的位置
            // Overlap of the input's bottom with the keyboard top, e.g. 1500 + 200 - (1920 - 800)
            // = 580 pixels to scroll up; a negative result scrolls down.
            int differ = locationY[1] + editextHeight - (Screenheight - diff);//输入框被表情挡住的距离

            LogUtil.i("----------locationY:" + locationY[1] + "--editextHeight:" + editextHeight + "--Screenheight:" + Screenheight + "--diff:" + diff + "-------differ:" + differ);

            //这里的滑动为所有滑动逻辑的完成
            if (diff != 0) {//如果是弹出
                if (contentView.getPaddingBottom() != diff) {
                    contentView.scrollBy(0, differ);
                    y = differ;
                    LogUtil.i("----------differ2:" + differ);
                }
            } else {//如果是收回
                LogUtil.i("----------y:" + y);
                contentView.scrollBy(0, -y);
                y = 0;
            }
        }
    };
}
