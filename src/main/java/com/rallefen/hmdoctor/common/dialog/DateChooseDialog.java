/*
 * Wraps CalendarDialog so that callers use this class's own OnDateSetListener; the date and the
 * comparison flag pass through unchanged.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.content.Context;

/**
 * 日期选择（出生日期等），回调 yyyy-MM-dd 和与今天的比较：-1 早于今天，0 今天，1 晚于今天（日历选择，CalendarDialog）
 */
public class DateChooseDialog extends CalendarDialog {

    public interface OnDateSetListener {
        void onDateSet(String date, int flag);
    }

    public DateChooseDialog(Context context, final OnDateSetListener listener, String date) {
        super(context, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int flag) {
                // A null listener is allowed, and the selection is then dropped.
                if (listener != null) {
                    listener.onDateSet(date, flag);
                }
            }
        }, date);
    }
}
