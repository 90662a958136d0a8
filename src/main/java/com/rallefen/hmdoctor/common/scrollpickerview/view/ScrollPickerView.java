/*
 * Abstract vertical picker that shows five rows with the selected item in the middle and leaves
 * each row's drawing to subclasses through drawItem. Touch drags feed moveBy, which shifts a pixel
 * offset and moves the selected index each time the offset passes half a row. A fast release
 * starts a Scroller fling whose per-frame deltas computeScroll feeds through the same moveBy. When
 * a drag ends slowly or a fling finishes, settle snaps the offset to zero and reports the position
 * to the listener. In circular mode indices wrap around the data; otherwise scrolling stops at
 * either end.
 */
package com.rallefen.hmdoctor.common.scrollpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动选择器：中间一行为选中项，上下各显示若干行；拖动、惯性滑动后停在最近的一行；可循环滚动
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnItemSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    /**
     * With five rows the middle row is index 2, with two neighbours drawn on each side.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;

    /**
     * Never null: setData replaces null with an empty list. A non-null list is kept, not copied,
     * so later changes to it show on the next draw.
     */
    private List<T> data = new ArrayList<>();
    /**
     * Stays within 0..size-1 while data is non-empty, and is 0 when data is empty.
     */
    private int selectedPosition = 0;
    private boolean isCirculation = false;
    private OnItemSelectedListener listener;

    private float moveOffset = 0;//拖动中相对选中项的偏移（像素，向下为正）
    /**
     * Y of the previous touch event; each move applies only the change since then.
     */
    private float lastY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    /**
     * The scroller position already applied, so computeScroll passes moveBy only the change since
     * the last frame. It is reset to 0 whenever a fling starts.
     */
    private int lastScrollY;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    /**
     * 绘制一项：position 项的位置，top 该项顶部，itemHeight 行高，distanceToCenter 与中间行的距离（行数，可为小数）
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, float top, float itemHeight, float distanceToCenter);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (selectedPosition >= this.data.size()) {
            // A shorter list clamps the selection to its last index: selection 7 with 5 items
            // becomes 4, and an empty list gives 0.
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        moveOffset = 0;
        invalidate();
    }

    public T getSelectedItem() {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // An out-of-range position is ignored. A valid one stops any fling and jumps there without
        // calling the listener.
        if (position < 0 || position >= data.size()) {
            return;
        }
        scroller.forceFinished(true);
        selectedPosition = position;
        moveOffset = 0;
        invalidate();
    }

    public void setIsCirculation(boolean isCirculation) {
        this.isCirculation = isCirculation;
        invalidate();
    }

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    protected float getItemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each row is a fifth of the height inside the padding. Before layout, when that height is
        // zero or less, it falls back to 40dp, which is 120 px at density 3.0.
        return h > 0 ? h / (float) VISIBLE_ITEM_COUNT : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        // The desired height is five 40dp rows plus padding, 200 px plus padding at density 1.0;
        // resolveSize caps or replaces it according to the parent's spec.
        int height = resolveSize(itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = getItemHeight();
        // Top of the middle row. VISIBLE_ITEM_COUNT / 2 is the integer 2, so with 100 px rows and
        // no padding it sits at 200.
        float centerTop = getPaddingTop() + itemHeight * (VISIBLE_ITEM_COUNT / 2);
        // Three rows on each side, one more than half, so a row scrolling in at the edge is still
        // drawn while the offset is nonzero.
        int half = VISIBLE_ITEM_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition + i;
            if (isCirculation) {
                // The double modulo makes negative indices wrap: -1 with 10 items becomes 9.
                position = ((position % data.size()) + data.size()) % data.size();
            } else if (position < 0 || position >= data.size()) {
                continue;
            }
            float top = centerTop + i * itemHeight + moveOffset;
            // The distance is signed, in rows, and includes the drag offset, so an item half a row
            // below the centre gets 0.5.
            drawItem(canvas, data, position, top, itemHeight, (top - centerTop) / itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no data the view does not consume the touch, so the gesture goes back to the
            // parent.
            return false;
        }
        if (velocityTracker == null) {
            // A tracker is obtained at the start of each gesture and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling in progress and leaves the selection wherever the fling
                // had reached.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops parent views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. Above 500 in either direction a fling starts;
                // otherwise the picker snaps at once.
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > 500) {
                    lastScrollY = 0;
                    // The fling runs in a virtual coordinate that starts at 0 with a ±100000
                    // range; only its deltas matter, and computeScroll reads them.
                    scroller.fling(0, 0, 0, (int) vy, 0, 0, -100000, 100000);
                    invalidate();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 移动dy像素，越过半行时切换选中项
     */
    private void moveBy(float dy) {
        // Each loop pass moves one row and removes a full row height, so the offset ends within
        // half a row of zero. With 100 px rows an offset of 180 moves the selection up by 2 and
        // leaves -20. Dragging down, a positive dy, selects earlier items.
        float itemHeight = getItemHeight();
        moveOffset += dy;
        while (moveOffset > itemHeight / 2) {
            // At the first item in non-circular mode the offset is capped at half a row, so the
            // list cannot be pulled past its start.
            if (!isCirculation && selectedPosition == 0) {
                moveOffset = Math.min(moveOffset, itemHeight / 2);
                break;
            }
            selectedPosition = isCirculation ? (selectedPosition - 1 + data.size()) % data.size() : selectedPosition - 1;
            moveOffset -= itemHeight;
        }
        while (moveOffset < -itemHeight / 2) {
            // The same cap at the last item stops the list going past its end.
            if (!isCirculation && selectedPosition == data.size() - 1) {
                moveOffset = Math.max(moveOffset, -itemHeight / 2);
                break;
            }
            selectedPosition = isCirculation ? (selectedPosition + 1) % data.size() : selectedPosition + 1;
            moveOffset += itemHeight;
        }
        invalidate();
    }

    /**
     * 停在最近的一行，回调选中项
     */
    private void settle() {
        // The snap is immediate, with no animation, and the listener is called on every settle
        // even when the position is unchanged.
        moveOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onSelected(this, selectedPosition);
        }
    }

    @Override
    public void computeScroll() {
        // A forced finish from a touch makes this return false, so no settle runs. Otherwise each
        // frame applies the new delta, the frame on which the scroller finishes settles the
        // picker, and every other frame requests another animation frame.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
