/*
 * Builds a date-and-time picker dialog entirely in code and reports the chosen minute as text,
 * together with a comparison against the current minute. The constructor stores the listener
 * before init builds the pickers. onOk reads both pickers, formats the result, compares at minute
 * precision and dismisses on every path.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期+时间选择，回调 yyyy-MM-dd HH:mm 和与当前时间的比较：-1 早于现在，0 同一分钟，1 晚于现在
 */
public class DateSelectDialog extends Dialog {

    public interface DateSetListener {
        void onDateSet(String date, int flag);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final DateSetListener listener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * date：默认选中的时间（yyyy-MM-dd HH:mm 或 yyyy-MM-dd），为空或无法解析时为当前时间
     */
    public DateSelectDialog(Context context, DateSetListener listener, String date) {
        super(context);
        this.listener = listener;
        init(context, date);
    }

    private void init(Context context, String date) {
        // Must come before setContentView, which is called later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            Date d = parse(date, FORMAT);
            // The full format is tried first. A date-only string fails it, then parses as midnight
            // of that day, so the time picker opens at 00:00.
            if (d == null) {
                d = parse(date, "yyyy-MM-dd");
            }
            if (d != null) {
                calendar.setTime(d);
            }
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        // Calendar.MONTH is zero-based, as DatePicker also expects, so no adjustment is made; with
        // a null listener nothing reacts until OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        root.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Hour of day 0–23, matching the 24-hour view set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        root.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        // Changed after setContentView so that the dialog spans the screen width and fits its
        // content in height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Returns null on any ParseException. A new SimpleDateFormat is built on each call, so no
     * instance is shared. Parsing is lenient by default, so out-of-range fields roll over rather
     * than fail.
     */
    private static Date parse(String s, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private void onOk() {
        Calendar selected = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which set() does not touch, so the result
        // sits exactly on the minute.
        selected.clear();
        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        String text = sdf.format(selected.getTime());
        // 按分钟比较
        Date now = parse(sdf.format(new Date()), FORMAT);
        Date chosen = parse(text, FORMAT);
        int flag = 0;
        if (chosen.before(now)) {
            flag = -1;
        } else if (chosen.after(now)) {
            flag = 1;
        }
        if (listener != null) {
            listener.onDateSet(text, flag);
        }
        // Runs after the callback, so the listener is called while the dialog is still showing.
        dismiss();
    }
}
