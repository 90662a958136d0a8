/*
 * Department ECG hub with three entries: the collection list, the report list and the statistics
 * screen. The collection and statistics entries pass the signed-in user's department ID, so those
 * screens work in department mode; the report list is told where it was opened from. Back closes
 * the hub with the forward transition.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 科室心电
 */
@ContentView(R.layout.activity_departmentecg)
public class DepartmentEcgActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("");
    }

    @Event(R.id.rb_departmentecg_myecg)
    private void openMyEcg(View view) { // 我的采集
        Intent intent = new Intent(this, MyEcgActivity.class);
        // The department ID comes from the signed-in user's profile, not from this screen's
        // intent.
        intent.putExtra("deptId", HmApplication.getUserInfo().getDeptId());//科室ID
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }


    @Event(R.id.rb_departmentecg_report)
    private void openEcgReport(View view) { // 报告单列表
        Intent intent = new Intent(this, EcgReportActivity.class);
        // wherefrom 1 tells the report list it was opened from this hub.
        intent.putExtra("wherefrom", 1);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.rb_departmentecg_datastatistics)
    private void openDataStatistics(View view) { // 数据统计
        Intent intent = new Intent(this, DataStatisticsActivity.class);
        // A non-empty department ID makes DataStatisticsActivity show the department title and
        // doctor filter and stops its rental counts from opening the rent list.
        intent.putExtra("deptId", HmApplication.getUserInfo().getDeptId());
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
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
}
