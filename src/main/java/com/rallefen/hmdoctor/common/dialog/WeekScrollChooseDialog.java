/*
 * Lets the user pick a weekday, hour and minute on three WheelViews and reports the choice through
 * OnDateSetListener. The constructor fills the day-name list (Sunday first), a parallel list of
 * zero-padded day indexes "00" to "06", and padded hour and minute lists, then calls init. init
 * binds the lists to the wheels and preselects either the current time or the supplied day name,
 * hour and minute. setSelectedItem turns numbers into wheel positions through findItemIndex, and
 * the OK button parses the padded hour and minute back to ints before calling the listener.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class WeekScrollChooseDialog extends Dialog {

    private WheelView wheel_week;
    private WheelView wheel_hour;
    private WheelView wheel_minute;

    private Button btn_cancel;
    private Button btn_ok;

    private OnDateSetListener mDateSetListener;
    private Context mContext = null;

    private int DEFAULT_START_YEAR = 1000;
    private int DEFAULT_END_YEAR = 2100;
    private ArrayList<String> weeks = new ArrayList<String>();
    /**
     * Holds "00" to "06" so that a numeric day index can be binary-searched; its positions line up
     * with weeks, so the index found also selects the matching day name.
     */
    private ArrayList<String> weeksNUm = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<String>();
    private ArrayList<String> minutes = new ArrayList<String>();

    private Calendar mCalendar;

    private int selectedWeekIndex = 0;
    private int selectedHourIndex = 0;
    private int selectedMinIndex = 0;
    private String weekName;
    /**
     * Position of weekName in weeks, or -1 when the name is not one of the seven entries; it is
     * set and read only when weekName is non-empty.
     */
    private int index;


    public WeekScrollChooseDialog(Context context, OnDateSetListener callBack,
                                  String weekName, int hour,
                                  int minute) {
        super(context);
        this.mContext = context;
        this.mDateSetListener = callBack;
        weeks.add("星期日");
        weeks.add("星期一");
        weeks.add("星期二");
        weeks.add("星期三");
        weeks.add("星期四");
        weeks.add("星期五");
        weeks.add("星期六");
        this.weekName = weekName;
        // weekName must not be null. An empty name means start from the current date and time;
        // otherwise the date is today and the time is the supplied hour and minute.
        if (weekName.equals("")) {
            mCalendar = Calendar.getInstance();
        } else {
            index = weeks.indexOf(weekName);
            mCalendar = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH), Calendar
                    .getInstance().get(Calendar.DATE), hour, minute);
        }
        for (int i = 0; i < 7; i++) {
            weeksNUm.add(fillZero(i));
        }
        for (int i = 0; i <= 23; i++) {
            hours.add(fillZero(i));
        }
        for (int i = 0; i <= 59; i++) {
            minutes.add(fillZero(i));
        }
        init(mContext);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_week_scroll_selector);

        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Width is the screen width minus 136 pixels, with a floor of 480: a 1080-pixel screen
        // gives 944, and a 540-pixel screen gives 404, which is raised to 480.
        layoutParams.width = width - 136;

        if (layoutParams.width < 480) {
            layoutParams.width = 480;
        }

        wheel_week = (WheelView) findViewById(R.id.wheel_week);
        wheel_hour = (WheelView) findViewById(R.id.wheel_hour);
        wheel_minute = (WheelView) findViewById(R.id.wheel_min);

        wheel_week.setItems(weeks);
        wheel_hour.setItems(hours);
        wheel_minute.setItems(minutes);

        int week;
        if (weekName.equals("")) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6,
            // matching the Sunday-first order of weeks.
            week = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        } else {
            week = index;
        }

        setSelectedItem(week,
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE));

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new ButtonClick());
        btn_cancel.setOnClickListener(new ButtonClick());
    }

    /**
     * Binary search needs items sorted by numeric value, which holds for these ascending
     * zero-padded lists. Collections.binarySearch passes the list element as lhs and the int key
     * as rhs, so the comparator strips one leading zero from the element ("07" becomes "7") and
     * compares the numbers. A missing key gives a negative result that is replaced by 0: a day
     * index of -1 from an unknown weekName yields -1 here and selects the first row.
     */
    private int findItemIndex(ArrayList<String> items,
                              int item) {
        int index = Collections
                .binarySearch(items, item,
                        new Comparator<Object>() {
                            @Override
                            public int compare(Object lhs,
                                               Object rhs) {
                                String old = lhs.toString();

                                String now = rhs.toString();

                                if (old
                                        .startsWith("0")) {
                                    old = old.substring(1);
                                }

                                // The key is an Integer's string form, which has no leading zero
                                // unless it is "0" itself, so "0" is kept intact.
                                if (now
                                        .startsWith("0")
                                        && !"0".equals(now)) {
                                    now = now.substring(1);
                                }
                                return Integer
                                        .parseInt
                                                (old)
                                        - Integer.parseInt
                                        (now);
                            }
                        });

        if (index < 0) {
            index = 0;
        }

        return index;
    }

    public void setSelectedItem(int week, int hour, int min) {
        selectedWeekIndex = findItemIndex(weeksNUm, week);
        selectedHourIndex = findItemIndex(hours, hour);
        selectedMinIndex = findItemIndex(minutes, min);
        wheel_week.setSeletion(selectedWeekIndex);
        wheel_hour.setSeletion(selectedHourIndex);
        wheel_minute.setSeletion(selectedMinIndex);
    }

    private String fillZero(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    /**
     * Drops one leading zero before parsing, so "08" gives 8 and "00" gives 0.
     */
    private int stringToYearMonthDay(String str) {
        int result;
        if (str.startsWith("0")) {
            str = str.substring(1);
        }
        result = Integer.parseInt(str);
        return result;
    }

    class ButtonClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    if (mDateSetListener != null) {
                        // The week value passed on is the day-name text shown on the wheel, not
                        // its index, while hour and minute are parsed to ints.
                        String strWeek = wheel_week.getSeletedItem();
                        String strHour = wheel_hour.getSeletedItem();
                        String strMinute = wheel_minute.getSeletedItem();
                        mDateSetListener.onDateSet(strWeek, stringToYearMonthDay(strHour),
                                stringToYearMonthDay(strMinute));
                    }
                    dismiss();
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    public interface OnDateSetListener {
        void onDateSet(String week, int hour, int minute);
    }

}
