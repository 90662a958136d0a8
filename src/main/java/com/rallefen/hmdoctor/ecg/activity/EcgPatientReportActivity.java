/*
 * Shows one patient's ECG reports. The header (photo, name, sex, age) is filled straight from
 * intent extras. The report list is an EcgRecordListFragment for the pid extra, placed in
 * fl_expertrecords. The right title-bar button opens DeviceInfoActivity for the leaseRecId extra
 * and is hidden when that extra is null or empty. The back key and the title-bar back icon both
 * leave by calling finish and then DateUtils2.playForwardTransition.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.ecg.list.EcgRecordListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ecg_patient_report)
public class EcgPatientReportActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title_text;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView tv_mechine;
    @ViewInject(R.id.tv_face_remote)
    private RImageView mIv_face;
    /**
     * Read once in onCreate; it decides whether the device button is visible and is the only extra
     * forwarded to DeviceInfoActivity.
     */
    private String leaseRecId;
    private ImageLodUtil mImageLodUtil;
    private String telNo;
    private EcgRecordListFragment reportFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_text.setText("心电报告");
        tv_mechine.setText("设备信息");
        // The loader must exist before the photo request below, which loads the fileId extra into
        // mIv_face.
        mImageLodUtil = new ImageLodUtil(this, 1);
        String pid = getIntent().getStringExtra("pid");
        leaseRecId = getIntent().getStringExtra("leaseRecId");
        telNo = getIntent().getStringExtra("telNo");
        mImageLodUtil.loadImage(mIv_face, getIntent().getStringExtra("fileId"));
        tv_name.setText(getIntent().getStringExtra("memberName"));
        tv_sex.setText(getIntent().getStringExtra("sexName"));
        tv_age.setText(getIntent().getStringExtra("ageStr"));
        if (TextUtils.isEmpty(leaseRecId)) {//没有设备就不显示设备信息按钮
            tv_mechine.setVisibility(View.GONE);
        } else {
            tv_mechine.setVisibility(View.VISIBLE);
        }
        // The fragment gets the pid extra and an empty keyword, and it is added to the container
        // each time onCreate runs.
        reportFragment = EcgRecordListFragment.newInstance("2", pid, "", 2);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_expertrecords, reportFragment).commit();
    }

    @Override
    public void onBackPressed() {
        finish();
        // finish is called first, then DateUtils2 plays the exit transition; the title-bar close
        // handler repeats the same two steps.
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_titlebar_right)
    private void btnMechine(View v) {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("leaseRecId", leaseRecId);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }
}
