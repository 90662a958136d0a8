/*
 * Lets a logged-in doctor change the password. Three TextWatchers enable the submit button once
 * any field has text. onClickSubmit then checks the input locally, and if it passes,
 * submitUpdatePwd posts the old and new password with the cached doctor id and phone. A successful
 * reply opens UpdPwdSuccessActivity; a failed one shows the server's message and leaves the user
 * here.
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
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updatepwd)
public class UpdatePwdActivity extends PermissionBaseActivity {

    @ViewInject(R.id.edit_old_psw)              private EditText oldPwdEdit;
    @ViewInject(R.id.edit_new_pws_first)        private EditText newPwdFirstEdit;
    @ViewInject(R.id.edit_new_psw_second)       private EditText newPwdSecondEdit;
    @ViewInject(R.id.tv_titlebar_title)         private TextView titleText;
    @ViewInject(R.id.btn_submit_updatepwd)      private Button submitButton;
    @ViewInject(R.id.include_nodata)            private View noDataView;
    @ViewInject(R.id.include_nonetwork)         private View noNetworkView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("修改密码");
        // Starts disabled; PasswordTextWatcher turns it on once any field has text.
        submitButton.setEnabled(false);
        // Each field gets its own watcher, but every watcher reads all three fields, so an edit to
        // any of them re-evaluates the button.
        oldPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        newPwdFirstEdit.addTextChangedListener(new PasswordTextWatcher());
        newPwdSecondEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    @Event(R.id.btn_submit_updatepwd)
    private void onClickSubmit(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwdFirst = newPwdFirstEdit.getText().toString();
        String newPwdSecond = newPwdSecondEdit.getText().toString();
        // Emptiness is judged after trimming, so a field of only spaces counts as empty. Checks
        // run in order and stop at the first failure.
        if (oldPwd == null || "".equals(oldPwd.trim())) {
            ToastUtils.toast(this, "请输入当前密码");
            return;
        }
        if (newPwdFirst == null || "".equals(newPwdFirst.trim())) {
            ToastUtils.toast(this, "请输入新密码");
            return;
        }
        if (newPwdSecond == null || "".equals(newPwdSecond.trim())) {
            ToastUtils.toast(this, "请确认密码");
            return;
        }
        // The old password and the first new entry must each be 6 to 16 ASCII letters or digits:
        // "abc12" (5 characters) and "abc 123" fail, while "abc123" passes. The confirmation is
        // not matched against the pattern, but it must equal the first entry below.
        if (!oldPwd.matches("^[a-zA-Z0-9]{6,16}$") || !newPwdFirst.matches("^[a-zA-Z0-9]{6,16}$")) {
            ToastUtils.toast(this, "请输入6-16位英文字母、数字");
            return;
        }
        // Rejects a new password equal to the current one.
        if (oldPwd.trim().equals(newPwdFirst.trim())) {
            ToastUtils.toast(this, "新密码与当前密码不能一致");
            return;
        }
        if (!newPwdFirst.equals(newPwdSecond)) {
            ToastUtils.toast(this, "两次密码输入不一致");
            return;
        }
        submitUpdatePwd();
    }

    @Event(R.id.imgbtn_titlebar_back)
    private void onClickBack(View v) {
        // Only closes this screen; the user stays logged in.
        this.finish();
        DateUtils2.playForwardTransition(this);
    }

    /*********** 提交修改密码 **********/
    private void submitUpdatePwd() {
        // Field values are read again at send time, and loginRoleId is always sent as the fixed
        // string "2".
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updatePasswordUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());                                             //医生id
        params.addStr("oldPwd", oldPwdEdit.getText().toString());                       //原密码的值
        params.addStr("newPwd", newPwdFirstEdit.getText().toString());                  //新密码的值
        params.addStr("mobieTel", HmApplication.getUserInfo().getLoginUser());            //手机号
        params.addStr("loginRoleId", "2");                                              //角色id
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                // Shows the loading indicator and hides the no-data and no-network placeholders
                // before the request goes out; finished() dismisses the loading indicator.
                hideEmptyViews();
            }

            @Override
            public void onSuccessed(ReturnBase t) {
                if (t.status) {
                    Intent intent = new Intent(UpdatePwdActivity.this, UpdPwdSuccessActivity.class);
                    // Passes the new password to the success screen, which stores it in its own
                    // field.
                    intent.putExtra("password", newPwdFirstEdit.getText().toString());
                    CommonUtils.startActivity(UpdatePwdActivity.this, intent);
                    DateUtils2.playBackTransition(UpdatePwdActivity.this);
                } else {
                    ToastUtils.toast(UpdatePwdActivity.this, t.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void hideEmptyViews() {
        showLoadingIfHidden();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    /*********** 监听输入变化 **********/
    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String oldPwd_temp = oldPwdEdit.getText().toString();
            String newPwdFirst_temp = newPwdFirstEdit.getText().toString();
            String newPwdSecond_temp = newPwdSecondEdit.getText().toString();
            // The button turns on when any one field is non-empty, not all three; full validation
            // happens only in onClickSubmit.
            if (oldPwd_temp.length() > 0 || newPwdFirst_temp.length() > 0 || newPwdSecond_temp.length() > 0) {
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_nexttip_selector));
                submitButton.setTextColor(getResources().getColor(R.color.white));
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_background_gray));
                submitButton.setTextColor(getResources().getColor(R.color.common_gray));
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
