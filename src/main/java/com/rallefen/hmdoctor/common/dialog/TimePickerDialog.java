/*
 * Adapts WeekScrollChooseDialog's date callback to TimeSetListener, passing the week name, hour
 * and minute through unchanged; the initial week, hour and minute go straight to the base.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.content.Context;

/**
 * 星期+时分选择（WeekScrollChooseDialog），回调星期名称和时、分
 */
public class TimePickerDialog extends WeekScrollChooseDialog {

    public interface TimeSetListener {
        void onTimeSet(String week, int hourOfDay, int minute);
    }

    public TimePickerDialog(Context context, final TimeSetListener listener, String weekName, int hour, int minute) {
        super(context, new WeekScrollChooseDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String week, int hour, int minute) {
                // A null listener just drops the choice.
                if (listener != null) {
                    listener.onTimeSet(week, hour, minute);
                }
            }
        }, weekName, hour, minute);
    }
}
