/*
 * Bottom-anchored date picker built on CalendarView. It fills three fifths of the screen height
 * and returns the picked day as a yyyy-MM-dd string, along with a flag that compares that day with
 * today. init lays out the window, registers this class for the calendar's select and month-change
 * callbacks, and scrolls to the optional initial date. onCalendarSelect records the pick in
 * selectedDate and selectedDay. onMonthChange uses selectedDay to keep the same day when the user
 * pages through months. The confirm button reads selectedDate to build the result.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDialog extends Dialog implements CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {

    private CalendarView calendarView;
    private ImageView iv_picture;
    private TextView dateText;
    private TextView confirmButton;
    private OnDateSetListener listener;
    /**
     * Optional initial date text, parsed both in init and in onMonthChange. When it is empty, the
     * dialog starts on today.
     */
    private String date;
    /**
     * Day of month of the last selection, reused by onMonthChange to select the same day in the
     * new month.
     */
    private int selectedDay;
    /**
     * Zero-padded year-month-day of the last selection, handed to the listener on confirm.
     */
    private String selectedDate;

    public CalendarDialog(Context context, OnDateSetListener listener, String date) {
        super(context, R.style.HMDialogStyleBottom);
        this.listener = listener;
        this.date = date;
        init(context);
    }

    /**
     * Twelve header images indexed by month minus one, so months 1 to 12 map to positions 0 to 11.
     */
    int monthImages[] = {R.drawable.monthone, R.drawable.monthtwo, R.drawable.monththree, R.drawable.monthfour, R.drawable.monthfive, R.drawable.monthsix,
            R.drawable.monthseven, R.drawable.montheight, R.drawable.monthnine, R.drawable.monthten, R.drawable.monthele, R.drawable.monthtwve};

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar_no_time);
        setCancelable(true);
        WindowManager manager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: a screen 1920 pixels tall gives a dialog 1152 pixels tall.
        attrs.height = height * 3 / 5;
        getWindow().setAttributes(attrs);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        dateText = (TextView) findViewById(R.id.tv_date);
        confirmButton = (TextView) findViewById(R.id.tv_acept);
        // Starts on today's month; the parsed initial date below, when present, moves the view
        // again.
        calendarView.scrollToCurrent();
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);//月份改变监听事件
        // Divides the calendar area computed by getHeight into six equal rows.
        calendarView.setCalendarItemHeight(getHeight() / 6);
        Calendar mSelectCalendar = Calendar.getInstance();
        mSelectCalendar.get(Calendar.HOUR_OF_DAY);
        mSelectCalendar.get(Calendar.MINUTE);
        if (!MyTextUtils.isEmpty(date)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(this.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int y = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the +1 before handing the month to
                // CalendarView, which onMonthChange indexes from 1.
                int m = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                calendarView.scrollToCalendar(y, m, d, false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today is formatted and parsed back so it lands on midnight, matching the picked
                // date, which has no time part either; only then do before, after and equals
                // compare whole days.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = new Date();
                Date date = null;
                String s = simpleDateFormat.format(currentDate);
                try {
                     date = simpleDateFormat.parse("" + selectedDate);
                    currentDate = simpleDateFormat.parse(s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // flag is -1 for a past day, 1 for a future day and 0 for today. For example,
                // picking yesterday gives -1.
                int flag = 0;
                if (date.before(currentDate)) {//如果 指定的日期字符串 在 指定日期之前 返回true 否则返回false
                    flag = -1;//小于当前日期
                } else if (date.after(currentDate)) {// 如果指定的日期 在 指定日期字符串之后返回true 否则返回false
                    flag = 1;
                } else if (date.equals(currentDate)) {
                    flag = 0;
                }
                if (listener != null) {
                    listener.onDateSet("" + selectedDate, flag);
                }
                dismiss();
            }
        });
    }


    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * Pads month and day to two digits. For example, year Y, month 3, day 5 becomes Y-03-05 for
     * the result and Y年03月05日 for the label.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean b) {
        String monthText;
        String dayText;

        if (calendar.getMonth() < 10) {
            monthText = "0" + calendar.getMonth();
        } else {
            monthText = calendar.getMonth() + "";
        }
        if (calendar.getDay() < 10) {
            dayText = "0" + calendar.getDay();
        } else {
            dayText = calendar.getDay() + "";
        }
        dateText.setText(calendar.getYear() + "年" + monthText + "月" + dayText + "日");
        selectedDate = (calendar.getYear() + "-" + monthText + "-" + dayText);
        // Kept separately so that month paging can reuse just the day number.
        selectedDay = calendar.getDay();
    }

    /**
     * Chooses the day to select after paging. Back on the initial year and month (or today's, with
     * no initial date), it selects that day. Otherwise it keeps the previous day, capped at the
     * month's length. Example: with the 31st selected, paging to a month where getDaysInMonth
     * returns 30 selects the 30th.
     */
    @Override
    public void onMonthChange(int y, int m) {
        // m runs from 1 to 12 here, matching the zero-based image array through m - 1.
        iv_picture.setImageResource(monthImages[m - 1]);
        //切换月份时保持已选的日，超出该月天数时取该月最后一天；回到初始年月时选中初始日期
        Calendar cal = Calendar.getInstance();
        // These default to today and are replaced by the initial date when one parses.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int days = cal.get(Calendar.DAY_OF_MONTH);
        if (!MyTextUtils.isEmpty(date)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(this.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                days = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (y == year && m == month) {
            calendarView.scrollToCalendar(year, month, days, false);
        } else if (selectedDay <= DateUtils2.getDaysInMonth(y, m)) {
            calendarView.scrollToCalendar(y, m, selectedDay, false);
        } else {
            calendarView.scrollToCalendar(y, m, DateUtils2.getDaysInMonth(y, m), false);
        }
    }

    public interface OnDateSetListener {
        public void onDateSet(String date, int flag);
    }

    /**
     * Three fifths of the screen height minus 92 dp in pixels. Example: 1920 pixels at density 3
     * gives 1152 - 276 = 876, so each of the six rows is 146 pixels.
     */
    private int getHeight() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels * 3 / 5 - dipToPx(getContext(), 92);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 15 dp at density 1.5
     * is 22.5, which becomes 23.
     */
    private int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
