/*
 * Adds a floating image button to a RelativeLayout near the bottom and on the left or right edge.
 * A touch listener moves the button with the finger, kept inside the parent, once movement goes
 * past the touch slop. On release a drag snaps the button to the nearer side, and a touch that
 * never became a drag is treated as a click and passed to the listener. Position changes are made
 * through translation, so the layout rules set at creation stay as they are.
 */
package com.rallefen.hmdoctor.common.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 悬浮按钮：加在页面的RelativeLayout上，可拖动，松手后靠到左右最近的一边；点击（未拖动）时回调
 */
public class FloatDragView {

    /**
     * @param activity     所在页面
     * @param leftSide     初始在左边（false 在右边）
     * @param marginBottom 距底部的距离（dp）
     * @param parent       放按钮的布局
     * @param resId        按钮图片
     * @param listener     点击回调
     */
    public static ImageView addFloatDragView(Activity activity, boolean leftSide, int marginBottom,
                                             final RelativeLayout parent, int resId, final View.OnClickListener listener) {
        final ImageView view = new ImageView(activity);
        view.setImageResource(resId);
        view.setClickable(true);
        // Density turns the dp margins into pixels, for example 60dp at density 2 gives 120px.
        final float density = activity.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(leftSide ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = (int) (marginBottom * density);
        // The same 10dp side margin is used for the snap targets below.
        int side = (int) (10 * density);
        params.leftMargin = side;
        params.rightMargin = side;
        parent.addView(view, params);

        // Slop is the movement, in pixels, that a touch must exceed before it counts as a drag
        // rather than a tap.
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startTx, startTy;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Consuming DOWN is needed to receive the MOVE and UP events of the same
                    // gesture; raw screen coordinates are used because translating the view would
                    // shift its local ones.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startTx = v.getTranslationX();
                        startTy = v.getTranslationY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once past the slop the gesture stays a drag until the next DOWN, even if
                        // the finger moves back.
                        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                            dragging = true;
                        }
                        if (dragging) {
                            // 不拖出父布局
                            float tx = clamp(startTx + dx, -v.getLeft(), parent.getWidth() - v.getRight());
                            float ty = clamp(startTy + dy, -v.getTop(), parent.getHeight() - v.getBottom());
                            v.setTranslationX(tx);
                            v.setTranslationY(ty);
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            // 靠边
                            float centerX = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                            // The side is chosen by the view's centre. With a 1000px parent, a
                            // 100px view and density 2, the target left edge is 20px or 880px,
                            // chosen by whether the centre is left of 500px.
                            float targetLeft = centerX < parent.getWidth() / 2f ? 10 * density : parent.getWidth() - v.getWidth() - 10 * density;
                            // Only X is animated; the vertical position from the drag is kept.
                            v.animate().translationX(targetLeft - v.getLeft()).setDuration(200).start();
                        } else if (listener != null) {
                            listener.onClick(v);
                        }
                        return true;
                    // A cancelled gesture leaves the button where it was dragged, with no snap and
                    // no click.
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    default:
                        return false;
                }
            }
        });
        return view;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
