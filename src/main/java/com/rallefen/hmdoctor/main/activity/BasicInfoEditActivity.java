/*
 * Edits one long text field of the doctor profile, chosen by the flag extra: 1 for the specialty
 * text, any other value for the profile text. The caller passes the other text, the birthday and
 * the sex id, and saveInfo posts all of them to the shared save endpoint so the untouched values
 * are resent unchanged. Speech input from RallefenSpeechActivity is appended to the text, and a
 * counter out of 2000 follows each change. A successful save returns RESULT_OK and closes the
 * screen, while leaving with unsaved edits first asks for confirmation.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.BasicInfoResult;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_basicinfo_edit)
public class BasicInfoEditActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_num_expertaddvice)
    private TextView countText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView saveButton;
    /**
     * 1 selects the specialty text; any other value, including the default 0, selects the profile
     * text.
     */
    private int flag;
    private String goodat;
    private String birthStr;
    private String sexId;
    private String brief;
    @ViewInject(R.id.et_content_expertadvice)
    private EditText contentEdit;
    /**
     * Set by any text change or speech result and never cleared. While it is true, back() asks for
     * confirmation.
     */
    private boolean edited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flag = getIntent().getIntExtra("flag", 0);
        brief = getIntent().getStringExtra("brief");
        goodat = getIntent().getStringExtra("goodat");
        if (flag == 1) {
            titleText.setText("擅长领域");
            contentEdit.setText(goodat);
        } else {
            titleText.setText("简介");
            contentEdit.setText(brief);
        }
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");

        birthStr = getIntent().getStringExtra("birthStr");
        // Read under the key sixId, which matches the caller's extra name.
        sexId = getIntent().getStringExtra("sixId");

        // The counter starts at the loaded text's length; for example, a 150-character text shows
        // 150/2000.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            countText.setText("0/2000");
        } else {
            countText.setText(contentEdit.getText().toString().length() + "/2000");
        }
        // Added after the initial setText, so filling the field from the extras does not mark it
        // edited.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change counts as an edit, even one that restores the original text.
                edited = true;
                if (s.length() > 0) {
                    countText.setText(s.length() + "/2000");
                } else {
                    countText.setText("0/2000");
                }
            }
        });
    }

    @Event(R.id.btn_radio)
    private void btnRadio(View view){
        // Speech input starts only after the permission callback's granted runs. 1002 is the code
        // passed to requestPermission, and the speech result arrives under 600.
        requestPermission(new PermissionBaseActivity.PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(BasicInfoEditActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(BasicInfoEditActivity.this,intent, 600);
                DateUtils2.playBackTransition(BasicInfoEditActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
                if (resultCode == RESULT_OK) {
                    edited = true;
                    // The existing text is trimmed, then the recognized text is appended with no
                    // separator; for example, "abc " plus "def" becomes "abcdef".
                    String contextStr = contentEdit.getText().toString();
                    contextStr = contextStr.trim();
                    contentEdit.setText(contextStr + data.getStringExtra("RallefenSpeechResult"));
                    contentEdit.setSelection(contentEdit.getText().toString().length());//将光标追踪到内容的最后
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same confirmation path as the title-bar button.
        back();
    }

    @Event(R.id.rl_titlebar_return)
    private void onClickClose(View view) {
        back();
    }

    @Event(R.id.btn_titlebar_right)
    private void btnTitlebarRight(View view) {
        saveInfo();
    }

    private void back() {
        // The dialog cannot be dismissed by back or by an outside touch. Only OK closes the
        // activity, and Cancel returns to editing.
        if (edited) {
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    BasicInfoEditActivity.this.finish();
                    DateUtils2.playForwardTransition(BasicInfoEditActivity.this);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelText("取消");
            dialog.setOkText("确定");
            dialog.setMessage("信息未保存，确定离开吗？");
            dialog.show();
        } else {
            // With nothing edited, the screen closes without setting a result, so the caller does
            // not reload.
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    /**
     * 保存基本信息
     */
    private void saveInfo() {
        String url = ApiUrls.Endpoints.saveDocBasicInfoUrl;
        RallefenParams params = new RallefenParams(url, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        // birthStr and sexId are resent as received and are null if the caller passed none.
        params.addStr("birthDate", birthStr);
        params.addStr("sexId", sexId);
        // The edited text goes under its own key and the caller's value under the other, so saving
        // one text does not clear the other.
        if (flag == 1) {
            params.addStr("goodAt", contentEdit.getText().toString());
            params.addStr("docProfile", brief);
        } else {
            params.addStr("docProfile", contentEdit.getText().toString());
            params.addStr("goodAt", goodat);
        }


        RequestUtils.sendPost(this, params, new MRequestListener<BasicInfoResult>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                showLoadingIfHidden();
            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + count + ",current:" + current);
            }

            @Override
            public void onSuccessed(BasicInfoResult rec) {
                if (rec.status) {
                    ToastUtils.toast(BasicInfoEditActivity.this, "保存成功");
                    // RESULT_OK makes BasicInfoActivity reload its fields from the server.
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(BasicInfoEditActivity.this);
                } else {
                    ToastUtils.toast(BasicInfoEditActivity.this, rec.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
            }
        });
    }
}
