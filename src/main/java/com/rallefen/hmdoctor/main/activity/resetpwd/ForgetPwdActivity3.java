/*
 * Final input step of the password reset: the user enters a new password twice for the number
 * passed from ForgetPwdActivity2. The text watchers only decide whether the confirm button is
 * enabled. The click handler runs the real validation in order; when it passes, resetPassword
 * posts the new password and opens ForgetPwdActivity4 with the number and the password.
 */
package com.rallefen.hmdoctor.main.activity.resetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**@描述 忘记密码③新密码
 */
@ContentView(R.layout.activity_forgetpassword3)
public class ForgetPwdActivity3 extends PermissionBaseActivity {

    @ViewInject(R.id.edit_psw_first)
    private EditText firstPwdEdit;
    @ViewInject(R.id.edit_psw_second)
    private EditText secondPwdEdit;
    @ViewInject(R.id.btn_ok)
    private Button confirmButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    /**
     * Set from the "telephone" extra and sent as mobieTel together with the new password.
     */
    private String telephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("忘记密码");
        telephone = getIntent().getStringExtra("telephone");
        ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");
        // Stays disabled until either field has text; the watchers re-evaluate this on every edit.
        confirmButton.setEnabled(false);
        firstPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        secondPwdEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    @Event(R.id.btn_ok)
    private void OnClickOk(View view) {
        String firstPwd = firstPwdEdit.getText().toString();
        String secondPwd = secondPwdEdit.getText().toString();
        // The checks run in a fixed order and stop at the first failure, each with its own toast:
        // empty first password, bad format, empty confirmation, then mismatch. For example,
        // "abc12" fails the format check because it has five characters, "abc123" with "abc124"
        // reaches the mismatch toast, and "abc123" typed twice calls resetPassword.
        if (firstPwd == null || "".equals(firstPwd.trim())) {
            ToastUtils.toast(this, "请输入新密码");
        } else if (!firstPwd.matches("^[a-zA-Z0-9]{6,16}$")) {
            ToastUtils.toast(this, "请输入6-16位英文字母、数字");
        } else if (secondPwd == null || "".equals(secondPwd.trim())) {
            ToastUtils.toast(this, "请确认密码");
        } else if (firstPwd.equals(secondPwd)) {
            resetPassword();
        } else {
            ToastUtils.toast(this, "两次密码输入不一致");
        }
    }

    @Event(R.id.imgbtn_titlebar_back)
    private void OnClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String firstPwd = firstPwdEdit.getText().toString();
            String secondPwd = secondPwdEdit.getText().toString();
            // Text in either field enables the button, so the click handler must cope with the
            // other field being empty. Each field has its own watcher instance, and each reads
            // both fields on every change.
            if (firstPwd.length() > 0 || secondPwd.length() > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Posts the number and the first field's text as the new password for login role 2. On success
     * this screen is not finished: ForgetPwdActivity4 opens on top of it, receiving the number and
     * the password read again from the first field. On failure the server's errMsg is shown.
     */
    private void resetPassword() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.fpUpdatePwdUrl,
                new RallefenParamsBuilder(this));
        params.addStr("mobieTel", telephone);
        params.addStr("pwd", firstPwdEdit.getText().toString());
        params.addStr("loginRoleId", "2");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                ForgetPwdActivity3.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    Intent intent = new Intent(ForgetPwdActivity3.this, ForgetPwdActivity4.class);
                    intent.putExtra("telephone", telephone);
                    intent.putExtra("password", firstPwdEdit.getText().toString());
                    CommonUtils.startActivity(ForgetPwdActivity3.this, intent);
                    DateUtils2.playBackTransition(ForgetPwdActivity3.this);
                } else {
                    ToastUtils.toast(ForgetPwdActivity3.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                ForgetPwdActivity3.this.dismissLoading();
            }
        });
    }
}
