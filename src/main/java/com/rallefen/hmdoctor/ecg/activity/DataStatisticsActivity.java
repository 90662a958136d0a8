/*
 * Shows ECG statistics counts (rentals and report categories) either for the signed-in doctor or,
 * when a deptId extra is given, for that department. onCreate picks the mode from deptId and calls
 * loadStatistics. loadStatistics posts the doctor, department, chosen doctors and date filters to
 * the statistics endpoint and writes the returned counts into the text views. The date picker
 * (request 100) and the doctor filter (request 200) hand their choices back through
 * onActivityResult, which stores them in fields and reloads. Tapping a count opens
 * DataStatsDetailActivity with the same filters and a tab index; in personal mode, tapping a
 * rental count opens the rent list instead.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.DataStatisticsBean;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 数据统计
 */
@ContentView(R.layout.activity_datastatistics)
public class DataStatisticsActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_date_statistics)
    private TextView dateText;
    @ViewInject(R.id.tv_doc_statistics)
    private TextView docText;
    @ViewInject(R.id.ll_doc_statistics)
    private LinearLayout docsStatisticsLayout;
    @ViewInject(R.id.tv_mdata_statistics)
    private TextView mDataText;

    // 租赁统计信息
    @ViewInject(R.id.tv_rentingcount_statistics)
    private TextView rentingCountText;
    @ViewInject(R.id.tv_minecollectcount_statistics)
    private TextView mineCollectCountText;
    @ViewInject(R.id.tv_patientcolcount_statistics)
    private TextView patientColCountText;
    @ViewInject(R.id.tv_renttotalcount_statistics)
    private TextView rentTotalCountText;
    @ViewInject(R.id.tv_returncount_statistics)
    private TextView returnCountText;
    // 报告单统计信息
    @ViewInject(R.id.tv_commoncount_statistics)
    private TextView commonCountText;
    @ViewInject(R.id.tv_unassesscount_statistics)
    private TextView unassessCountText;
    @ViewInject(R.id.tv_urgencycount_statistics)
    private TextView urgencyCountText;
    @ViewInject(R.id.tv_urgentcount_statistics)
    private TextView urgentCountText;

    /**
     * Raw values returned by SelectDateActivity. date() sends them back so the picker reopens with
     * the previous choice; only a non-empty month means month mode.
     */
    private String selectedMonth;
    private String selectedStart;
    private String selectedEnd;
    /**
     * startTime and endTime are the ordered range that is sent to the server and to the detail
     * screen; they are set only when a custom range is chosen.
     */
    private String startTime;
    private String endTime;

    /**
     * Null until the doctor filter returns a selection. It is sent as indexed doctorIds, shown in
     * docText and forwarded to the filter and detail screens.
     */
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;
    /**
     * An empty or null value selects personal mode; a non-empty value selects department mode and
     * stops the rental counts from opening the rent list.
     */
    private String deptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deptId = getIntent().getStringExtra("deptId");

        if (TextUtils.isEmpty(deptId)) { // 如果没有传科室ID 则为自己的数据统计
            titleText.setText("心电数据统计");
        } else { // 科室数据统计
            titleText.setText("科室心电数据统计");

            mDataText.setText("");
            docsStatisticsLayout.setVisibility(View.VISIBLE); // 显示医生统计
        }

        // 获取统计数据
        loadStatistics();
    }

    /**
     * Passes the current selections to the picker; the request code 100 must match the first
     * branch of onActivityResult.
     */
    @Event(R.id.ll_date_statistics)
    private void date(View view) {
        Intent intent = new Intent(this, SelectDateActivity.class);
        intent.putExtra("SelectDateActivity.YM", selectedMonth);
        intent.putExtra("SelectDateActivity.start", selectedStart);
        intent.putExtra("SelectDateActivity.end", selectedEnd);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Opens the doctor filter with whereFrom 1 and the current list; its result comes back under
     * request code 200.
     */
    @Event(R.id.ll_doc_statistics)
    private void docs(View view) {
        Intent intent = new Intent(this, EcgFilterActivity.class);
        intent.putExtra("whereFrom", 1);
        intent.putExtra("serchDocs", docs);
        CommonUtils.startActivityForResult(this, intent, 200);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Both branches act only on RESULT_OK, so a cancelled picker or filter leaves every filter
     * unchanged and does not reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) { // 自定义日期选择
            selectedMonth = data.getStringExtra("SelectDateActivity.YM");
            selectedStart = data.getStringExtra("SelectDateActivity.start");
            selectedEnd = data.getStringExtra("SelectDateActivity.end");

            if (TextUtils.isEmpty(selectedMonth)) {
                if (TextUtils.isEmpty(selectedEnd)) {
                    // A range with no end date runs up to the current time.
                    selectedEnd = DateUtils2.getTimeString(System.currentTimeMillis());
                }
                // compareDates returns 1 when the first date is later, so a start picked after the
                // end is swapped and startTime is always the earlier date.
                int ret = DateUtils2.compareDates(selectedStart, selectedEnd);
                if (ret == 1) {// 1: 第一个日期较大
                    startTime = selectedEnd;
                    endTime = selectedStart;
                } else {
                    startTime = selectedStart;
                    endTime = selectedEnd;
                }
                dateText.setText(startTime + "" + endTime);
            } else {
                // In month mode dateText shows the month only when it differs from the current
                // year-month.
                if (0 == DateUtils2.compareMonths(selectedMonth, DateUtils2.formatYearMonth(System.currentTimeMillis()))) {
                    dateText.setText(""); // 当月 不显示日期
                } else {
                    dateText.setText(selectedMonth);
                }
            }

            // 获取统计数据
            loadStatistics();

        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Replaces the whole doctor selection with the list the filter returned;
            // loadStatistics then rebuilds the request from it.
            docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) data.getSerializableExtra("serchDocs");
            // 获取统计数据
            loadStatistics();
        }
    }

    /**
     * Detail for the doctor's own collections: perRole "2" on tab 0. The patient-collection
     * handler below differs only in passing perRole "1".
     */
    @Event(R.id.ll_mine_collection)
    private void myCollection(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "2");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 0);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_patient_collect)
    private void patientColCount(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "1");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 0);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * The report-count handlers pass no role and differ only in the tab they open: urgency 1,
     * urgent 2, common 3, unassessed 4.
     */
    @Event(R.id.ll_urgency_count)
    private void urgencyCount(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 1);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_urgent_count)
    private void urgentCount(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 2);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_common_count)
    private void commonCount(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 3);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_unassess_count)
    private void unassessCount(View view) {
        Intent intent = new Intent(this, DataStatsDetailActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", selectedMonth);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("perRole", "");
        intent.putExtra("docs", docs);
        intent.putExtra("currentTab", 4);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Works only in personal mode; in department mode the tap does nothing. Total rentals open
     * rent-list index 1, returns open index 3.
     */
    @Event(R.id.ll_renttotal_count)
    private void rentTotalCount(View view) {
        if (TextUtils.isEmpty(deptId)) { // 如果不是科室统计
            Intent intent = new Intent(this, RentListActivity.class);
            intent.putExtra("current.idenx", 1);
            CommonUtils.startActivity(this, intent);
        }
    }

    @Event(R.id.ll_return_count)
    private void returnCount(View view) {
        if (TextUtils.isEmpty(deptId)) { // 如果不是科室统计
            Intent intent = new Intent(this, RentListActivity.class);
            intent.putExtra("current.idenx", 3);
            CommonUtils.startActivity(this, intent);
        }
    }

    /**
     * The title-bar back button and the system back key both finish with the same forward
     * transition.
     */
    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        finish();
        //关闭窗体动画显示
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        //关闭窗体动画显示
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 查询心电统计信息
     */
    private void loadStatistics() {

        // The parameters are rebuilt on every call from the current fields, so each reload
        // reflects the latest date and doctor choices.
        LogUtil.i("mouthTime:" + selectedMonth + ",startTime:" + startTime + ",endTime:" + endTime);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgStatisticsUrl, new RallefenParamsBuilder(this));

        // docId always comes from the signed-in user, even in department mode.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // If building the parameters throws, the exception is printed and the request is still
        // sent with whatever was added before the failure.
        try {
            params.addStr("deptId", deptId);
            if (docs != null) {

                StringBuffer sb = new StringBuffer();
                // Each doctor becomes an indexed key; for example, two doctors give doctorIds[0]
                // and doctorIds[1]. Their names are joined for display at the same time.
                for (int i = 0; i < docs.size(); i++) {
                    params.addStr("doctorIds[" + i + "]", docs.get(i).getDoctorId());
                    sb.append(docs.get(i).getDoctorName()).append("");
                }

                // Drops the last character of the joined names before showing them.
                docText.setText(sb.toString().substring(0, sb.toString().length() - 1));
            } else {
                docText.setText("");
            }

            params.addStr("startDate", startTime);
            params.addStr("endDate", endTime);
            params.addStr("mouthDate", selectedMonth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart shows the loading indicator and finished hides it, wrapping the request.
        RequestUtils.sendPost(this, params, new MRequestListener<DataStatisticsBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DataStatisticsBean result) {
                // When status is false, the server message is toasted and the counts keep their
                // previous values.
                if (result.status) {
                    try {

                        // Each count is concatenated with a string to make it text. If an
                        // exception is thrown partway, the views already set keep their new values
                        // and the rest keep their old ones.
                        rentingCountText.setText(result.getStatistics().getRentingCount() + "");
                        mineCollectCountText.setText(result.getStatistics().getMineCollectCount() + "");
                        patientColCountText.setText(result.getStatistics().getPatientColCount() + "");
                        rentTotalCountText.setText(result.getStatistics().getRentTotalCount() + "");
                        returnCountText.setText(result.getStatistics().getReturnCount() + "");

                        commonCountText.setText(result.getStatistics().getCommonCount() + "");
                        urgencyCountText.setText(result.getStatistics().getUrgencyCount() + "");
                        urgentCountText.setText(result.getStatistics().getUrgentCount() + "");
                        unassessCountText.setText(result.getStatistics().getUnassessCount() + "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.toast(DataStatisticsActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

}
