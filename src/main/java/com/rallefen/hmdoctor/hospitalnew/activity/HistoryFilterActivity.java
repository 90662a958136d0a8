/*
 * Lets the user choose two filters and returns them to the caller as result extras. The first is a
 * two-way choice stored as inhosStatus ("0" all, "1", "2"). The second is a time filter, stored
 * either as a preset timeType ("1" today, "2" this week, "3" this month) or as a date string
 * sendTime from a calendar dialog. One layout serves two callers: with isNotice true the choice
 * means in hospital or discharged and the time is the notice send time; otherwise it means male or
 * female and the time is the discharge time. Initial values come from the intent and are drawn by
 * refreshFilterViews. Radio checks, the calendar and the reset buttons update both the fields and
 * the views, and commit returns all three fields.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_historyfilter)
public class HistoryFilterActivity extends PermissionBaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.layout_state_normal)
    private RadioGroup stateGroup;
    @ViewInject(R.id.layout_state_check)
    private LinearLayout stateCheckLayout;
    @ViewInject(R.id.rbtn_state_filter)
    private TextView stateFilterText;
    @ViewInject(R.id.tv_title_state)
    private TextView stateTitleText;
    @ViewInject(R.id.layout_time_normal)
    private RadioGroup timeGroup;
    @ViewInject(R.id.tv_time_filter)
    private TextView timeFilterText;
    @ViewInject(R.id.tv_time_filter_check)
    private TextView timeFilterCheckText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.rbtn_notstart_filter)
    private RadioButton notStartRadio;
    @ViewInject(R.id.rbtn_finish_filter)
    private RadioButton finishRadio;
    // 住院状态
    private String inhosStatus;
    /**
     * Preset time code "1", "2" or "3". It is null when no preset is chosen, and it is cleared
     * when a custom date is picked.
     */
    private String timeType;
    /**
     * Custom date string from CalendarDialog. Choosing a preset radio later does not reset it, so
     * both this and timeType can be returned together.
     */
    private String sendTime;
    // 是否是通知界面
    private boolean isNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("筛选");
        ButtonStyleUtils.setGrayButton(this, leftButton, "重置");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确认");

        Intent intent = getIntent();
        inhosStatus = intent.getStringExtra("inhosStatus");
        sendTime = intent.getStringExtra("sendTime");
        timeType = intent.getStringExtra("timeType");
        // Defaults to true when the extra is absent, so a caller that passes nothing gets the
        // hospital-status wording.
        isNotice = intent.getBooleanExtra("isNotice", true);

        // 判断是哪个页面来的
        if (isNotice) {
            stateTitleText.setText("请选择患者住院状态");
            timeText.setText("请选择须知发送时间");
            notStartRadio.setText("在院中");
            finishRadio.setText("已出院");
        } else {
            stateTitleText.setText("请选择患者性别");
            timeText.setText("请选择出院时间");
            timeFilterText.setText("请选择出院时间");
            notStartRadio.setText("男");
            finishRadio.setText("女");
        }

        stateGroup.setOnCheckedChangeListener(this);
        timeGroup.setOnCheckedChangeListener(this);

        // Runs after the listeners are attached. It only changes visibility and text, never radio
        // checks, so it does not trigger onCheckedChanged.
        refreshFilterViews();
    }

    /**
     * 刷新当前选中的筛选条件
     */
    private void refreshFilterViews() {
        // Any status collapses the radio group into the single selected-value text, and "0"
        // restores the group. A code other than "0", "1" or "2" leaves the collapsed view showing
        // the text it already had.
        if (inhosStatus != null) {
            stateGroup.setVisibility(View.GONE);
            stateCheckLayout.setVisibility(View.VISIBLE);
            switch (inhosStatus) {
                case "0"://全部
                    stateGroup.setVisibility(View.VISIBLE);
                    stateCheckLayout.setVisibility(View.GONE);
                    break;
                case "1":
                    if (isNotice) {
                        stateFilterText.setText("在院中");
                    } else {
                        stateFilterText.setText("男");
                    }
                    break;
                case "2":
                    if (isNotice) {
                        stateFilterText.setText("已出院");
                    } else {
                        stateFilterText.setText("女");
                    }
                    break;
            }
        }
        // A sendTime shows the date itself. If timeType is also set, the preset label below
        // overwrites it; an unknown timeType leaves the date text in place.
        if (sendTime != null) {
            timeFilterText.setVisibility(View.GONE);
            timeGroup.setVisibility(View.GONE);
            timeFilterCheckText.setVisibility(View.VISIBLE);
            timeFilterCheckText.setText(sendTime);
        }
        if (timeType != null) {
            timeFilterText.setVisibility(View.GONE);
            timeGroup.setVisibility(View.GONE);
            timeFilterCheckText.setVisibility(View.VISIBLE);
            switch (timeType) {
                case "1"://今日
                    timeFilterCheckText.setText("今日");
                    break;
                case "2"://本周
                    timeFilterCheckText.setText("本周");
                    break;
                case "3"://本月
                    timeFilterCheckText.setText("本月");
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck reports no checked button, so findViewById finds nothing. This early return
        // keeps the resets from collapsing the groups again or changing the fields.
        RadioButton rb = (RadioButton) findViewById(checkedId);

        if (rb == null) {
            return;
        }

        // 判断是哪个组
        switch (group.getId()) {
            case R.id.layout_state_normal://住院状态
                stateGroup.setVisibility(View.GONE);
                stateCheckLayout.setVisibility(View.VISIBLE);
                stateFilterText.setText(rb.getText().toString());
                stateFilterText.setTextColor(getResources().getColor(R.color.t11));
                break;
            case R.id.layout_time_normal: //时间
                timeFilterText.setVisibility(View.GONE);
                timeGroup.setVisibility(View.GONE);
                timeFilterCheckText.setVisibility(View.VISIBLE);
                timeFilterCheckText.setText(rb.getText().toString());
                break;
        }

        switch (checkedId) {
            case R.id.rbtn_finish_filter:
                inhosStatus = "2";
                break;
            case R.id.rbtn_month_filter:
                timeType = "3";
                break;
            case R.id.rbtn_notstart_filter:
                inhosStatus = "1";
                break;
            case R.id.rbtn_today_filter:
                timeType = "1";
                break;
            case R.id.rbtn_week_filter:
                timeType = "2";
                break;
        }

    }

    @Event(R.id.tv_time_filter)
    private void chooseTime(View view) {
        // The dialog's sendType argument is not used. The picked string is stored as sendTime
        // exactly as given, and timeType is cleared so the custom date is the only time filter.
        CalendarDialog calendarDialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String calendar, int sendType) {
                timeFilterText.setVisibility(View.GONE);
                timeGroup.setVisibility(View.GONE);
                timeFilterCheckText.setVisibility(View.VISIBLE);
                timeFilterCheckText.setText(calendar);
                sendTime = calendar;
                timeType = null; //自定义时间
            }
        }, "");
        calendarDialog.show();
    }

    @Event(R.id.btn_reset_filter)
    private void resetState(View view) {
        resetStateFilter();
    }

    @Event(R.id.btn_reset_filter2)
    private void resetTime(View view) {
        resetTimeFilter();
    }

    @Event(R.id.btn_left)
    private void resetAll(View view) {
        // After a full reset inhosStatus is "0" and both time fields are null. The returned extras
        // therefore carry an explicit 'all' status but no time filter.
        resetStateFilter();
        resetTimeFilter();
    }

    @Event(R.id.btn_right)
    private void commit(View view) {
        // All three extras are put even when null. inhosStatus stays null if it never came in and
        // the user neither chose nor reset it.
        Intent intent = new Intent();
        intent.putExtra("inhosStatus", inhosStatus);
        intent.putExtra("timeType", timeType);
        intent.putExtra("sendTime", sendTime);
        setResult(RESULT_OK, intent);
        finish();
        DateUtils2.playForwardTransition(HistoryFilterActivity.this);
    }

    /**
     * 重置住院状态
     */
    private void resetStateFilter() {
        // clearCheck makes onCheckedChanged return early, so the status code is set here directly
        // instead of through that listener.
        stateGroup.clearCheck();
        stateGroup.setVisibility(View.VISIBLE);
        stateCheckLayout.setVisibility(View.GONE);
        inhosStatus = "0"; //全部
    }

    /**
     * 重置时间
     */
    private void resetTimeFilter() {
        // Clearing the group does not go through onCheckedChanged, so both time fields are nulled
        // here directly. This drops a preset and a custom date alike.
        timeGroup.clearCheck();
        timeGroup.setVisibility(View.VISIBLE);
        timeFilterText.setVisibility(View.VISIBLE);
        timeFilterCheckText.setVisibility(View.GONE);
        sendTime = null;
        timeType = null;
    }

    @Event(R.id.layout_return)
    private void onClickBack(View view) {
        // Leaves without calling setResult, so the caller receives RESULT_CANCELED and none of the
        // choices made here.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
