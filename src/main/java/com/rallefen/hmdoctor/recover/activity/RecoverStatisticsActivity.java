/*
 * Shows counts of remote rehabilitation registrations and guidance for a department, filtered by a
 * month or a custom date range and by an optional set of doctors. Filter state lives in monthDate,
 * startTime/endTime, pickedStart/pickedEnd and docs. The date and doctor pickers are started for
 * request codes 100 and 200, and onActivityResult updates that state and calls loadStatistics
 * again. loadStatistics posts the filters and writes the seven returned counts into their text
 * views. Tapping a count opens RecoverStatisticsCountActivity with the same filters plus tabFlag
 * (1 for registration, 2 for guidance) and the tab to show first.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.activity.EcgFilterActivity;
import com.rallefen.hmdoctor.ecg.activity.SelectDateActivity;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.recover.bean.QueryRecoStatistisBean;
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
 * 远程康复统计
 */
@ContentView(R.layout.activity_recover_statistics)
public class RecoverStatisticsActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_date_statistics)
    private TextView dateText;
    @ViewInject(R.id.tv_doc_statistics)
    private TextView docText;
    @ViewInject(R.id.tv_rigistUnGuidCount_statistics)
    private TextView rigistUnGuidCountText;
    @ViewInject(R.id.tv_rigistEvaCount_statistics)
    private TextView rigistEvaCountText;
    @ViewInject(R.id.tv_rigistToEvaCount_statistics)
    private TextView rigistToEvaCountText;
    @ViewInject(R.id.tv_guidUnGuidCount_statistics)
    private TextView guidUnGuidCountText;
    @ViewInject(R.id.tv_guidEvaCount_statistics)
    private TextView guidEvaCountText;
    @ViewInject(R.id.tv_guidToEvaCount_statistics)
    private TextView guidToEvaCountText;
    @ViewInject(R.id.tv_guidCancelCount_statistics)
    private TextView guidCancelCountText;
    /**
     * All date fields stay null until the date picker first returns, so the load from onCreate
     * runs with null dates.
     */
    private String monthDate;//日期
    private String startTime;//开始时间
    private String endTime;//结束时间
    /**
     * These raw picker choices are sent back to preselect the picker next time; unlike startTime
     * and endTime, they may be in either order.
     */
    private String pickedStart;//上一次选择的开始时间
    private String pickedEnd;//上一次选择的结束时间
    private String deptId;//科室ID
    /**
     * A null or empty list means all doctors; it is sent to the doctor picker to preselect and to
     * the count screen as a filter.
     */
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;//已选中的医生

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("远程康复统计");
        // The department comes from the logged-in user and does not change while this screen is
        // open.
        deptId = HmApplication.getUserInfo().getDeptId();
        loadStatistics();
    }

    /**
     * 选择日期
     */
    @Event(R.id.tv_date_statistics)
    private void date(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, SelectDateActivity.class);
        // Previous choices go back to the picker under the same keys it returns them in.
        intent.putExtra("SelectDateActivity.YM", monthDate);
        intent.putExtra("SelectDateActivity.start", pickedStart);
        intent.putExtra("SelectDateActivity.end", pickedEnd);
        CommonUtils.startActivityForResult(RecoverStatisticsActivity.this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 选择医生
     */
    @Event(R.id.tv_doc_statistics)
    private void docs(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, EcgFilterActivity.class);
        intent.putExtra("whereFrom", 1);
        intent.putExtra("isRecover", true);
        // serchDocs is both sent and read back under the same key, so earlier choices round-trip
        // through the picker.
        intent.putExtra("serchDocs", docs);//已选中的医生
        CommonUtils.startActivityForResult(RecoverStatisticsActivity.this, intent, 200);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // All three keys are read on each return, so choosing a month also replaces
            // pickedStart and pickedEnd with what the picker sends.
            monthDate = data.getStringExtra("SelectDateActivity.YM");
            pickedStart = data.getStringExtra("SelectDateActivity.start");
            pickedEnd = data.getStringExtra("SelectDateActivity.end");
            // An empty month means the user picked a custom range rather than a month.
            if (TextUtils.isEmpty(monthDate)) {//自定义时间
                if (TextUtils.isEmpty(pickedEnd)) {
                    // An open-ended range ends now, formatted by DateUtils2.getTimeString.
                    pickedEnd = DateUtils2.getTimeString(System.currentTimeMillis());
                }
                // If compareDates returns 1 for a picked start S and end E, the pair is swapped,
                // so startTime becomes E and endTime becomes S.
                if (DateUtils2.compareDates(pickedStart, pickedEnd) == 1) {
                    endTime = pickedStart;
                    startTime = pickedEnd;
                } else {
                    endTime = pickedEnd;
                    startTime = pickedStart;
                }
                // The label reads S至E, using the ordered pair.
                dateText.setText(startTime + "至" + endTime);
            } else {// 选择的时间段是“月”
                // compareMonths returning 0 against the current year-month shows 本月; in month
                // mode, startTime and endTime keep their earlier values and are still sent.
                if (DateUtils2.compareMonths(monthDate, DateUtils2.formatYearMonth(System.currentTimeMillis())) == 0) {
                    dateText.setText("本月");
                } else {
                    dateText.setText(monthDate);
                }
            }
            loadStatistics();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Replaces the whole selection; a null extra falls back to all doctors on the next
            // load.
            docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) data.getSerializableExtra("serchDocs");
            loadStatistics();
        }
    }

    /**
     * Opens the registration tab set (tabFlag 1) on tab 1. The six handlers below send the same
     * filters and differ only in tabFlag and currentTab.
     */
    @Event(R.id.tv_rigistUnGuidCount_statistics)
    private void myCollection(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "1");
        intent.putExtra("currentTab", 1);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Registration set, tab 2, for the rigistToEva count.
     */
    @Event(R.id.tv_rigistToEvaCount_statistics)
    private void patientColCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "1");
        intent.putExtra("currentTab", 2);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Registration set, tab 3; this view shows the rigistFinish count.
     */
    @Event(R.id.tv_rigistEvaCount_statistics)
    private void patientEvaCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "1");
        intent.putExtra("currentTab", 3);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Guidance set (tabFlag 2), tab 1, for the guidUnGuid count.
     */
    @Event(R.id.tv_guidUnGuidCount_statistics)
    private void urgencyCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "2");
        intent.putExtra("currentTab", 1);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Guidance set, tab 2, for the guidToEva count.
     */
    @Event(R.id.tv_guidToEvaCount_statistics)
    private void urgentCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "2");
        intent.putExtra("currentTab", 2);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Guidance set, tab 3; this view shows the guidFinish count.
     */
    @Event(R.id.tv_guidEvaCount_statistics)
    private void evaCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "2");
        intent.putExtra("currentTab", 3);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Guidance set, tab 4, for cancellations; this is the only handler that uses tab 4.
     */
    @Event(R.id.tv_guidCancelCount_statistics)
    private void commonCount(View v) {
        Intent intent = new Intent(RecoverStatisticsActivity.this, RecoverStatisticsCountActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("monthDate", monthDate);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        intent.putExtra("docs", docs);
        intent.putExtra("tabFlag", "2");
        intent.putExtra("currentTab", 4);//默认显示选项卡索引
        CommonUtils.startActivity(RecoverStatisticsActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 点击返回
     */
    @Event(R.id.tv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Skips super and finishes directly, so the forward transition runs after finish, the same as
     * with the title back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 获取统计信息
     */
    private void loadStatistics() {
        LogUtil.i("mouthTime:" + monthDate + ",startTime:" + startTime + ",endTime:" + endTime);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoStatistisUrl, new RallefenParamsBuilder(this));
        // docId is sent on every load, whatever filters are set.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Any exception while building params is printed, and the request still goes out with
        // whatever was added before it.
        try {
            params.addStr("deptId", deptId);// 科室id
            if (docs != null && !docs.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < docs.size(); i++) {
                    // Doctors go as indexed keys doctorIds[0], doctorIds[1] and so on, while their
                    // names build the label.
                    params.addStr("doctorIds[" + i + "]", docs.get(i).getDoctorId());
                    sb.append(docs.get(i).getDoctorName());
                    sb.append("，");
                }
                // Trims the trailing full-width comma, so names A and B build A，B， and display as
                // A，B.
                docText.setText(sb.toString().substring(0, sb.toString().length() - 1));
            } else {
                // With no selection, the label reads 全部医生 and no doctorIds keys are sent.
                docText.setText("全部医生");
            }
            params.addStr("startTime", startTime);//开始时间
            params.addStr("endTime", endTime);//结束时间
            params.addStr("month", monthDate);// 日期
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestUtils.sendPost(this, params, new MRequestListener<QueryRecoStatistisBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryRecoStatistisBean bean) {
                if (bean.status) {
                    // A failure reading any count stops the rest from updating, while views
                    // already set keep their new values.
                    try {
                        rigistUnGuidCountText.setText(String.valueOf(bean.getStatistics().getRigistUnGuidCount()));
                        // The registration-evaluated and guidance-evaluated views show the finish
                        // counts from the response.
                        rigistEvaCountText.setText(String.valueOf(bean.getStatistics().getRigistFinishCount()));
                        rigistToEvaCountText.setText(String.valueOf(bean.getStatistics().getRigistUnEvaCount()));
                        guidUnGuidCountText.setText(String.valueOf(bean.getStatistics().getGuidUnGuidCount()));
                        guidEvaCountText.setText(String.valueOf(bean.getStatistics().getGuidFinishCount()));
                        guidToEvaCountText.setText(String.valueOf(bean.getStatistics().getGuidUnEvaCount()));
                        guidCancelCountText.setText(String.valueOf(bean.getStatistics().getGuidCancelCount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When status is false, the server's errMsg is shown as a toast and the
                    // previous counts stay on screen.
                    ToastUtils.toast(RecoverStatisticsActivity.this, bean.getErrMsg());
                }

            }

            @Override
            public void finished() {
                // Hides the loading dialog that onStart showed.
                dismissLoading();
            }
        });
    }
}
