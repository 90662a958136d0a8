/*
 * Bottom sheet with two scroll pickers for choosing a year and a month; on confirm it reports the
 * pair to a listener. The year strings are built once per class load and shared by every instance.
 * init sizes the window and sets both pickers to today's year and month. Picker listeners then
 * keep the year and month fields and the header text up to date. The confirm button passes the
 * current fields to the listener, if one is set, and dismisses.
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
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.scrollpickerview.util.CalendarUtils;
import com.rallefen.hmdoctor.common.scrollpickerview.view.ScrollPickerView;
import com.rallefen.hmdoctor.common.scrollpickerview.view.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class YearMonthPickerDialog extends Dialog {
    private static final String[] yearItems;
    private static final String[] monthItems;

    static {
        List<String> yearList = new ArrayList<>();
        final int year = CalendarUtils.getYear();
        for (int i = year - 150; i <= year + 150; i++) {
            yearList.add(i + "");
        }
        yearItems = yearList.toArray(new String[yearList.size()]);
        monthItems = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    }

    private View backgroundView;
    private TextView timeText;
    private StringScrollPicker yearPicker, monthPicker;
    private TextView confirmButton;
    /**
     * year and month hold the values confirm will report. They start at today's values and change
     * only through the picker listeners.
     */
    private int year, month;
    private int currentYear = 0;
    private int currentMonth = 0;

    private OnYearMonthSelectedListener listener;

    public YearMonthPickerDialog(Context context, OnYearMonthSelectedListener listener) {
        super(context, R.style.HMDialogStyleBottom);
        this.listener = listener;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ym_wheel);
        setCancelable(true);

        /*底部弹起*/
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = LayoutParams.MATCH_PARENT;
        // The sheet takes three fifths of the screen height by integer math; a 2000-pixel screen
        // gives 1200.
        p.height = screenHeight * 3 / 5;
        getWindow().setAttributes(p);

        /*背景间隔*/
        backgroundView = findViewById(R.id.view_background);
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) backgroundView.getLayoutParams();
        // The spacer is one seventh of the sheet height after subtracting 48dp. At density 3, 48dp
        // is 144 px, so a 1200 px sheet gives (1200 - 144) / 7 = 150 px.
        lParam.height = (p.height - dipToPx(getContext(), 48)) / 7;
        backgroundView.setLayoutParams(lParam);

        timeText = (TextView) findViewById(R.id.tv_time);
        yearPicker = (StringScrollPicker) findViewById(R.id.view_year);
        monthPicker = (StringScrollPicker) findViewById(R.id.view_mon);
        confirmButton = (TextView) findViewById(R.id.tv_acept);

        /*初始化各个参数*/
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1, so currentMonth runs from 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        yearPicker.setData(Arrays.asList(yearItems));
        monthPicker.setData(Arrays.asList(monthItems));
        // Pads single-digit months so the header matches the picker's two-digit strings; for
        // example, 3 becomes 03.
        timeText.setText(currentYear + "年" + (currentMonth < 10 ? "0" + currentMonth : currentMonth) + "月");
        year = currentYear;
        month = currentMonth;
        // The year position is found by searching the string list. The month position is the month
        // minus 1, because monthItems starts at January.
        yearPicker.setSelectedPosition(yearPicker.getData().indexOf(currentYear + ""));
        monthPicker.setSelectedPosition(currentMonth - 1);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog then just closes.
                if (listener != null) {
                    listener.onYearMonthSelected(year, month);
                }
                dismiss();
            }
        });

        yearPicker.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                timeText.setText(yearPicker.getSelectedItem() + "年" + monthPicker.getSelectedItem() + "月");
                // Each picker listener rebuilds the header from both pickers' current items but
                // parses only its own value back into an int, so 05 becomes 5.
                year = Integer.parseInt(yearPicker.getSelectedItem().toString());
            }
        });

        monthPicker.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                timeText.setText(yearPicker.getSelectedItem() + "年" + monthPicker.getSelectedItem() + "月");
                month = Integer.parseInt(monthPicker.getSelectedItem().toString());
            }
        });
    }

    public interface OnYearMonthSelectedListener {
        void onYearMonthSelected(int year, int month);
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 so the cast rounds to the
     * nearest pixel instead of truncating.
     */
    private int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
