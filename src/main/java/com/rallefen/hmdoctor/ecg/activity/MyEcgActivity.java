/*
 * Lists ECG devices through a DeviceListFragment, in personal mode when the intent has no "deptId"
 * and in department mode when it has one. Department mode shows a scan button which, once
 * permission is granted, opens MCaputreActivity with request code 100; onActivityResult reads its
 * "SCAN_RESULT" and asks the fragment to filter by that serial number. The left button opens the
 * device rental screen.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.MCaputreActivity;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.list.DeviceListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myecg)
public class MyEcgActivity extends PermissionBaseActivity
{
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_tl)
    private Button leftButton;
    @ViewInject(R.id.btn_titlebar_more)
    private ImageButton moreButton;

    private String deptId;
    private DeviceListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deptId = getIntent().getStringExtra("deptId");
        // Styles the left title-bar button with the theme and the "device rental" label.
        ButtonStyleUtils.setThemeButton(this,leftButton,"设备租赁");

        // Missing and empty deptId both count as personal mode, where the scan button keeps its
        // layout visibility.
        if (TextUtils.isEmpty(deptId)) {
            titleView.setText("我的心电仪");
        } else{
            titleView.setText("科室心电仪");
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.mipmap.icon_code_white);
        }

        // The same deptId, null included, goes to the fragment, and the instance is kept so
        // onActivityResult can filter it later.
        fragment = DeviceListFragment.newInstance(deptId);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    @Event(value = R.id.btn_titlebar_more)
    private void search(View view)
    {
        //启动二维码扫描界面
        requestPermission(new PermissionCallback() {
            @Override
            public void granted()
            {
                Intent intent = new Intent();
                intent.setClass(MyEcgActivity.this, MCaputreActivity.class);
                // Request code 100 is the value onActivityResult checks to recognise a scan
                // result.
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(MyEcgActivity.this);

            }
        }, 1001);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == RESULT_OK && requestCode == 100)
        {

            String result = data.getStringExtra("SCAN_RESULT");

            // A non-empty code is used as the serial number filter; an empty one only shows an
            // invalid-code toast.
            if (!TextUtils.isEmpty(result)) {
                //将当前result作为参数去搜索列表
                LogUtil.i(result);
                fragment.filterBySerialNo(result);
            }else
            {
                ToastUtils.toast(MyEcgActivity.this,"二维码不合法");
            }


        }

    }

    @Event(value = R.id.btn_tl)
    private void rent(View view)
    {
        CommonUtils.startActivity(this, new Intent(this, RentDeviceActivity.class));
        DateUtils2.playBackTransition(this);

    }

    @Event(value = R.id.iv_titlebar_back)
    private void onClickBack(View view)
    {
        finish();
        // The back button and the system back key both finish with the same forward transition.
        DateUtils2.playForwardTransition(this);

    }

    @Override
    public void onBackPressed()
    {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
