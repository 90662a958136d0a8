/*
 * Stand-in for Haibin CalendarView (com.haibin.calendarview, 3.x API): a month grid. It draws a
 * week bar (Sunday first) and six rows of days, with the days of the neighbouring months greyed;
 * a tap selects a day (and moves to its month), a horizontal swipe moves a month back or forward.
 * Selections and month changes are reported to the listeners; days outside the range
 * 1900-01-01..2099-12-31 are reported as out of range and not selected.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a month grid of a week bar and 42 day cells starting on Sunday, and keeps the shown year
 * and month and the selected day as shared state. Taps and horizontal flings go through the
 * gesture detector to onTap, scrollToNext and scrollToPre. After construction, every month change
 * passes through showMonth, which redraws and tells the month listener. Picked days in 1900..2099
 * go to the select listener, and others are reported as out of range.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private OnCalendarSelectListener calendarSelectListener;
    private OnMonthChangeListener monthChangeListener;
    private int calendarItemHeight;
    private final int weekBarHeight;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * In this stub attrs is only passed to super and fixed sizes are used, while the library reads
     * its own styled attributes, such as row height, year range and week start, from it.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        weekBarHeight = (int) (40 * density + 0.5f);
        calendarItemHeight = (int) (46 * density + 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
        selectPaint.setColor(0xFF3F9EFF);
        selectPaint.setStyle(Paint.Style.FILL);
        Calendar today = today();
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (e2.getX() < e1.getX()) {
                    scrollToNext();
                } else {
                    scrollToPre();
                }
                return true;
            }
        });
        setClickable(true);
    }

    // ------------------------------------------------------------------ API used by the app

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
        if (listener != null && selected != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
        if (listener != null) {
            listener.onMonthChange(shownYear, shownMonth);
        }
    }

    /** Height in pixels of one row of days. */
    public void setCalendarItemHeight(int calendarItemHeight) {
        if (calendarItemHeight > 0 && calendarItemHeight != this.calendarItemHeight) {
            this.calendarItemHeight = calendarItemHeight;
            requestLayout();
            invalidate();
        }
    }

    public int getCalendarItemHeight() {
        return calendarItemHeight;
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent() {
        Calendar today = today();
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay(), false);
    }

    /** Shows the month of the given day (month 1..12) and selects that day. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        // In this stub smoothScroll is ignored and the month switches at once, while the library
        // can animate the page change.
        Calendar target = new Calendar(year, month, day);
        if (!isValid(target)) {
            return;
        }
        if (!isInRange(target)) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(target);
            }
            return;
        }
        selected = target;
        showMonth(year, month);
        invalidate();
        // a month-change listener may already have moved the selection elsewhere
        if (calendarSelectListener != null && target.equals(selected)) {
            calendarSelectListener.onCalendarSelect(target, false);
        }
    }

    public void scrollToNext() {
        int y = shownMonth == 12 ? shownYear + 1 : shownYear;
        int m = shownMonth == 12 ? 1 : shownMonth + 1;
        if (y <= MAX_YEAR) {
            showMonth(y, m);
        }
    }

    public void scrollToPre() {
        int y = shownMonth == 1 ? shownYear - 1 : shownYear;
        int m = shownMonth == 1 ? 12 : shownMonth - 1;
        if (y >= MIN_YEAR) {
            showMonth(y, m);
        }
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public int getCurYear() {
        return shownYear;
    }

    public int getCurMonth() {
        return shownMonth;
    }

    // ------------------------------------------------------------------ model

    private static Calendar today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static boolean isValid(Calendar c) {
        return c.getMonth() >= 1 && c.getMonth() <= 12 && c.getDay() >= 1
                && c.getDay() <= daysInMonth(c.getYear(), c.getMonth());
    }

    private static boolean isInRange(Calendar c) {
        return c.getYear() >= MIN_YEAR && c.getYear() <= MAX_YEAR;
    }

    static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** 0 = Sunday .. 6 = Saturday, for the first day of the month. */
    private static int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    /** The day shown in grid cell index (0..41) of the shown month. */
    Calendar dayAt(int index) {
        int offset = index - firstWeekday(shownYear, shownMonth);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, offset);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void showMonth(int year, int month) {
        if (year == shownYear && month == shownMonth) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void onTap(float x, float y) {
        if (y < weekBarHeight || getWidth() == 0) {
            return;
        }
        int row = (int) ((y - weekBarHeight) / rowHeight());
        int col = (int) (x / (getWidth() / 7f));
        if (row < 0 || row > 5 || col < 0 || col > 6) {
            return;
        }
        Calendar day = dayAt(row * 7 + col);
        if (!isInRange(day)) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        selected = day;
        invalidate();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(day, true);
        }
        showMonth(day.getYear(), day.getMonth());
    }

    // ------------------------------------------------------------------ view

    private float rowHeight() {
        int h = getHeight() - weekBarHeight;
        if (h <= 0) {
            return calendarItemHeight;
        }
        return Math.min(calendarItemHeight, h / 6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = weekBarHeight + 6 * calendarItemHeight;
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * i + cellWidth / 2, weekBarHeight / 2f + textOffset, textPaint);
        }
        Calendar today = today();
        float rowHeight = rowHeight();
        for (int i = 0; i < 42; i++) {
            Calendar day = dayAt(i);
            float cx = cellWidth * (i % 7) + cellWidth / 2;
            float cy = weekBarHeight + rowHeight * (i / 7) + rowHeight / 2;
            boolean inMonth = day.getYear() == shownYear && day.getMonth() == shownMonth;
            if (day.equals(selected)) {
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, selectPaint);
                textPaint.setColor(Color.WHITE);
            } else if (!inMonth) {
                textPaint.setColor(0xFFCCCCCC);
            } else if (day.equals(today)) {
                textPaint.setColor(0xFFFF5A5A);
            } else {
                textPaint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx, cy + textOffset, textPaint);
        }
    }
}
