/*
 * First step of changing the account's phone number: the user must re-enter the current password.
 * PasswordTextWatcher enables Next only while the field holds text. Tapping Next posts the doctor
 * id, the typed password, role "2" and the current login phone to the verification endpoint. On
 * success the activity opens ChangePhoneActivity2 and finishes itself; otherwise it toasts the
 * server's error. A loading indicator is shown in onStart and dismissed in finished.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更换手机号 第一步
 */
@ContentView(R.layout.activity_changephone1)
public class ChangePhoneActivity1 extends PermissionBaseActivity {

    /**
     * Read both by verifyPassword and by the watcher, which decides whether Next is enabled.
     */
    @ViewInject(R.id.edit_password)
    EditText passwordEdit;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_next_changephone1)
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("更换手机号码");
        ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");
        // Starts disabled because the password field is empty until the watcher sees text.
        nextButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    /**
     * 下一步
     *
     * @param view view
     */
    @Event(R.id.btn_next_changephone1)
    private void onClickNext(View view) {

        // No local check happens here; the button state already guarantees a non-empty field.
        verifyPassword();

    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(R.id.imgbtn_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 密码验证
     */
    private void verifyPassword() {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.verifyPasswordUrl, new RallefenParamsBuilder(this));

        params.addStr("id", HmApplication.getUserInfo().getDocId());//登录用户ID
        params.addStr("pwd", passwordEdit.getText().toString());//密码
        // Role "2" is also what ChangePhoneActivity2 sends when it submits the new number.
        params.addStr("loginRoleId", "2");
        // The current login phone from the stored user info goes with the password, so the server
        // checks the pair.
        params.addStr("mobieTel", HmApplication.getUserInfo().getLoginUser());

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                LogUtil.i("onStart");
                // Paired with dismissLoading in finished, so the indicator stays up for the whole
                // request.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {

                if (returnBase.status) {
                    Intent intent = new Intent(ChangePhoneActivity1.this, ChangePhoneActivity2.class);
                    CommonUtils.startActivity(ChangePhoneActivity1.this, intent);
                    DateUtils2.playBackTransition(ChangePhoneActivity1.this);
                    // Finishing after starting step 2 removes this screen from the back stack, so
                    // Back from step 2 does not return to the password form.
                    finish();
                } else {
                    ToastUtils.toast(ChangePhoneActivity1.this, returnBase.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });

    }

    class PasswordTextWatcher implements TextWatcher {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Tests the field's whole text rather than the change, so any character counts, e.g. a
            // single space enables Next.
            if (passwordEdit.getText().toString().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
