/*
 * Vertical picker that shows three rows of 40dp and treats the middle one as chosen. setItems
 * wraps the list in one blank row at each end and builds a TextView for each entry. Scrolling sets
 * selectedIndex from the scroll offset, refreshItemStyle darkens the chosen row, and letting go of
 * a drag scrolls to that row after a short delay. selectedIndex counts positions in the caller's
 * list, so each lookup into items adds OFFSET.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：竖直滚动，中间一行为选中项（上下各显示一行）
 */
public class WheelView extends ScrollView {
    private static final int OFFSET = 1;//选中项上下各显示的行数

    /**
     * Single child of the ScrollView, holding one TextView per entry of items.
     */
    private LinearLayout views;
    /**
     * The caller's entries plus OFFSET blank padding entries at each end.
     */
    private final List<String> items = new ArrayList<>();
    private int itemHeight;
    /**
     * Index into the caller's list, not into items.
     */
    private int selectedIndex = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setItems(ArrayList<String> list) {
        items.clear();
        // 首尾各补空行，使第一项和最后一项也能滚到中间
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setSingleLine(true);
            tv.setText(item);
            views.addView(tv);
        }
        // Selection goes back to the first real entry.
        selectedIndex = 0;
        refreshItemStyle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 2 * OFFSET + 1 rows, 120dp with OFFSET 1, whatever the parent
        // asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    /**
     * 选中第index项（setItems传入的列表中的位置）
     */
    public void setSeletion(final int index) {
        // count is the number of real entries, without the padding.
        int count = items.size() - OFFSET * 2;
        if (index < 0 || index >= count) {
            return;
        }
        selectedIndex = index;
        refreshItemStyle();
        // Posted so the scroll runs after pending layout. Offset index * itemHeight puts entry
        // index in the middle row, because one padding row sits above it.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * itemHeight);
            }
        });
    }


    public String getSeletedItem() {
        if (items.size() <= OFFSET * 2) {
            return "";
        }
        // Returns an empty string while no real entries are set.
        return items.get(selectedIndex + OFFSET);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int count = items.size() - OFFSET * 2;
        if (count <= 0) {
            return;
        }
        // Rounds to the nearest row and then clamps to the real entries. Example: with itemHeight
        // 120px, offset 170 gives 1 and offset 190 gives 2.
        int index = Math.round(t / (float) itemHeight);
        if (index < 0) {
            index = 0;
        }
        if (index > count - 1) {
            index = count - 1;
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshItemStyle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean r = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // 松手后停在最近的一行
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            }, 200);
        }
        return r;
    }

    private void refreshItemStyle() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i shows caller entry i - OFFSET, so the chosen row is at selectedIndex +
            // OFFSET, and padding rows always stay grey.
            tv.setTextColor(i == selectedIndex + OFFSET ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }
}
