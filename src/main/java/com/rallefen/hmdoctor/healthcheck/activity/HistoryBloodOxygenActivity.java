/*
 * Shows a patient's blood oxygen history by hosting a CheckBloodOxygenList built for the pid taken
 * from the launching intent. Tapping the date label opens SelectDateActivity. Its result returns
 * through onActivityResult, which reads either a whole month or a start and end date, updates the
 * label and passes the choice to the list through applyFilter. The picker's last values stay in
 * fields so the next open starts from them.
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
import com.rallefen.hmdoctor.healthcheck.vitals.CheckBloodOxygenList;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 身体体征血氧历史
 */
@ContentView(R.layout.activity_historybloodoxygen)
public class HistoryBloodOxygenActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_selectdate)
    private TextView dateText;

    /**
     * Kept so onActivityResult can send new filters to the same list that onCreate placed in the
     * container.
     */
    private CheckBloodOxygenList oxygenFragment;
    private String pid;
    /**
     * Raw values last returned by the picker and sent back to it on the next open. An empty
     * yearMonth means a date range was chosen.
     */
    private String yearMonth;
    private String startDate;
    private String endDate;
    /**
     * The range after ordering; this is what the label shows and the list receives.
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("血氧历史数据");
        pid = getIntent().getStringExtra("pid");
        // replace drops a list restored after recreation, which has lost the pid set by forPid,
        // so only this one shows and gets the filters.
        oxygenFragment = CheckBloodOxygenList.forPid(pid);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, oxygenFragment)
                .commit();
    }

    @Event(R.id.tv_selectdate)
    private void selectDate(View view){
        Intent intent = new Intent(this, SelectDateActivity.class);
        // Until a picker result has arrived, all three extras are null.
        intent.putExtra("SelectDateActivity.YM", yearMonth);
        intent.putExtra("SelectDateActivity.start", startDate);
        intent.putExtra("SelectDateActivity.end", endDate);
        // Request code 100 is the one onActivityResult checks. A cancelled picker leaves the label
        // and filters as they were.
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
            // An empty month means a range. A missing end date is filled with the current time
            // string, so picking only a start ends the range now.
            if (TextUtils.isEmpty(yearMonth)) {
                if (TextUtils.isEmpty(endDate)) {
                    endDate = DateUtils2.getTimeString(System.currentTimeMillis());
                }
                int result = DateUtils2.compareDates(startDate, endDate);
                // When compareDates returns 1, the two picked dates are swapped before display and
                // filtering.
                if (result == 1) {
                    startTime = endDate;
                    endTime = startDate;
                } else {
                    startTime = startDate;
                    endTime = endDate;
                }
                dateText.setText(startTime + "至" + endTime);
                // Mode "2" filters by the range and leaves the month empty.
                oxygenFragment.applyFilter("2", "", startTime, endTime);
            } else {
                // A month equal to the current one is labelled 本月 rather than shown as text.
                if (DateUtils2.compareMonths(yearMonth, DateUtils2.formatYearMonth(System.currentTimeMillis())) == 0) {
                    dateText.setText("本月");
                } else {
                    dateText.setText(yearMonth);
                }
                // Mode "1" filters by month, with empty range bounds.
                oxygenFragment.applyFilter("1", yearMonth, "", "");
            }
        }
    }

    /**
     * The title-bar back button and the system back key both finish and then play the forward
     * transition.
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
