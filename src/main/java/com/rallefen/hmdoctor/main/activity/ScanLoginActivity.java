/*
 * Confirms a login started by scanning a QR code. The code arrives as the "extra.qrcode" intent
 * extra, and the submit button posts it as unqCode together with the doctor ID and user ID,
 * closing the screen when the server reports success. Back, the title-bar back button and cancel
 * all close the screen with the same transition without sending anything.
 */
package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_scanlogin)
public class ScanLoginActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText("扫码登录");
        // Read once here and sent unchanged on each submit; if the extra is absent this is null.
        qrCode = getIntent().getStringExtra("extra.qrcode");
    }

    @Event(R.id.top_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_cancel)
    private void onClickCancel(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_submit)
    private void onClickSubmit(View v) {
        // The double-click guard keeps one tap from posting the same code twice.
        if (!CommonUtils.isFastDoubleClick()) {
            submitLogin();
        }
    }

    private void submitLogin() {
        // 提交扫码登录
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveLoginScanUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId()); // 医生ID
        // The user ID is numeric, so it is turned into a string for the form field.
        params.addStr("userId", String.valueOf(HmApplication.getUserInfo().getUserId())); // 用户id
        params.addStr("unqCode", qrCode);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // Loading is dismissed both here and again in finished.
                dismissLoading();
                // On a false status the screen stays open with the server's message, so the doctor
                // can tap submit again.
                if (result.status) {
                    finish();
                    DateUtils2.playForwardTransition(ScanLoginActivity.this);
                } else {
                    ToastUtils.toast(ScanLoginActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {


                dismissLoading();
            }

        });
    }


}
