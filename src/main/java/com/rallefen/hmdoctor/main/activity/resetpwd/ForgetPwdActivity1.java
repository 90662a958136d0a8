/*
 * First step of the forgotten-password flow: the user types a phone number, which is checked
 * locally and then against the server before the flow moves on. A text watcher keeps the next
 * button disabled while the field is empty. The click handler validates the format and calls
 * request, whose callback opens ForgetPwdActivity2 with the trimmed number and closes this screen.
 * When the server reports a failure, its error message is shown as a toast and the user stays
 * here.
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

/**@描述 忘记密码①输入手机号
 */
@ContentView(R.layout.activity_forgetpassword1)
public class ForgetPwdActivity1 extends PermissionBaseActivity {

    @ViewInject(R.id.edit_telephone)
    private EditText telephoneEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("忘记密码");
        telephoneEdit.addTextChangedListener(new PhoneTextWatcher());
        ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");
        // Starts disabled because the field begins empty and the watcher only runs on later edits.
        nextButton.setEnabled(false);
    }

    @Event(R.id.btn_next)
    private void OnClickNext(View view) {
        // The format is checked on the trimmed text, so surrounding spaces do not cause a
        // rejection. The server is contacted only once this check passes.
        if (!DateUtils2.isPhoneNumber(telephoneEdit.getText().toString().trim())) {
            ToastUtils.toast(this, "请输入正确的手机号码");
        } else {
            request();
        }
    }

    @Event(R.id.imgbtn_titlebar_back)
    private void OnClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * The back key and the title-bar back arrow behave the same: close the screen and play the
     * forward transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    class PhoneTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text, even spaces only, enables the button; checking validity is left
            // to the click handler.
            if (telephoneEdit.getText().toString().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Asks the server whether this number can be used to reset the password for login role 2.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.validTeleUrl,
                new RallefenParamsBuilder(this));
        // Captured as a final local so the callback forwards exactly the number that was sent,
        // even if the field changes while the request runs.
        final String telephone = telephoneEdit.getText().toString().trim();
        params.addStr("mobieTel", telephone);
        params.addStr("loginRoleId", "2");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onSuccessed(ReturnBase returnBase) {
                LogUtil.i("onSuccess:" + returnBase);
                if (returnBase.status) {
                    // No "wherefrom" extra is added, so ForgetPwdActivity2 falls back to source 0
                    // and runs the plain password-reset path.
                    Intent intent = new Intent(ForgetPwdActivity1.this, ForgetPwdActivity2.class);
                    intent.putExtra("telephone", telephone);
                    CommonUtils.startActivity(ForgetPwdActivity1.this, intent);
                    DateUtils2.playBackTransition(ForgetPwdActivity1.this);
                    ForgetPwdActivity1.this.finish();
                } else {
                    ToastUtils.toast(ForgetPwdActivity1.this, returnBase.errMsg);
                }
            }

            @Override
            public void onStart() {
                LogUtil.i("onStart");
                ForgetPwdActivity1.this.showLoadingIfHidden();
            }

            @Override
            public void finished() {
                ForgetPwdActivity1.this.dismissLoading();
            }
        });
    }
}
