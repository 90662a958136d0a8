/*
 * Shows a patient's blood pressure history inside a CheckBloodPressureList created for the
 * intent's pid. The date label launches SelectDateActivity for a result. onActivityResult turns
 * the returned month or date range into a label and an applyFilter call on that list. The last
 * picker values are stored so the picker reopens with them.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.activity.SelectDateActivity;
import com.rallefen.hmdoctor.healthcheck.vitals.CheckBloodPressureList;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 身体体征血压历史
 */
@ContentView(R.layout.activity_historybloodpressure)
public class HistoryBloodPressureActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_selectdate)
    private TextView dateText;
    /**
     * Set once in onCreate and reused by onActivityResult, so filters reach the fragment that is
     * on screen.
     */
    private CheckBloodPressureList pressureFragment;//血压历史数据

    private String pid;
    /**
     * What the picker returned last time; fed back into it by selectDate. yearMonth stays empty
     * after a range pick.
     */
    private String yearMonth;
    private String startDate;
    private String endDate;
    /**
     * Ordered range bounds, used for the label and the filter.
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("血压历史数据");
        pid = getIntent().getStringExtra("pid");
        // replace drops a list restored after recreation, which has lost the pid set by forPid,
        // so only this one shows and gets the filters.
        pressureFragment = CheckBloodPressureList.forPid(pid);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, pressureFragment)
                .commit();
    }

    @Event(R.id.tv_selectdate)
    private void selectDate(View view){
        Intent intent = new Intent(this, SelectDateActivity.class);
        // All three are null until the first successful pick.
        intent.putExtra("SelectDateActivity.YM", yearMonth);
        intent.putExtra("SelectDateActivity.start", startDate);
        intent.putExtra("SelectDateActivity.end", endDate);
        // The picker result is accepted only for this request code 100 and RESULT_OK.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK){
            yearMonth = data.getStringExtra("SelectDateActivity.YM");
            startDate = data.getStringExtra("SelectDateActivity.start");
            endDate= data.getStringExtra("SelectDateActivity.end");
            // No month means a range was picked. An absent end defaults to the current time
            // string.
            if (TextUtils.isEmpty(yearMonth)) {
                if (TextUtils.isEmpty(endDate)) {
                    endDate = DateUtils2.getTimeString(System.currentTimeMillis());
                }
                int result = DateUtils2.compareDates(startDate, endDate);
                // A compareDates result of 1 exchanges startDate and endDate, so the label and
                // filter use them in swapped order.
                if (result == 1) {
                    startTime = endDate;
                    endTime = startDate;
                } else {
                    startTime = startDate;
                    endTime = endDate;
                }
                dateText.setText(startTime + "至" + endTime);
                // Range mode "2" with an empty month argument.
                pressureFragment.applyFilter("2", "", startTime, endTime);
            } else {
                // The current month shows as 本月; any other month shows its own string.
                if (DateUtils2.compareMonths(yearMonth, DateUtils2.formatYearMonth(System.currentTimeMillis())) == 0) {
                    dateText.setText("本月");
                } else {
                    dateText.setText(yearMonth);
                }
                // Month mode "1" with empty start and end.
                pressureFragment.applyFilter("1", yearMonth, "", "");
            }
        }
    }

    /**
     * Finishing and then playing the forward transition is shared with onBackPressed below.
     */
    @Event(R.id.tv_titlebar_back)
    private void back(View view){
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
