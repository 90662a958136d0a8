/*
 * Password menu: one entry opens AlterPasswordActivity to change the pay password, the other opens
 * VerifyCodeActivity for a forgotten one. Both back paths finish with the forward transition.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 密码管理
 */
@ContentView(R.layout.activity_pwd_manager)
public class PasswordManagerActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("密码管理");
    }

    @Event(R.id.bt_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    //修改支付密码
    @Event(R.id.ll_alterPwd)
    private void onClickAlterPwd(View v) {
        // Opened with no extras, unlike gotoAlterPassword in CommissionManagerActivity, which
        // passes extra.progress 1 and type 2.
        CommonUtils.startActivity(this, new Intent(this, AlterPasswordActivity.class));
        DateUtils2.playBackTransition(this);
    }

    //忘记支付密码
    @Event(R.id.ll_forgetPwd)
    private void onClickForgetPwd(View v) {
        CommonUtils.startActivity(this, new Intent(this, VerifyCodeActivity.class));
        DateUtils2.playBackTransition(this);
    }
}
