/*
 * Edits one outpatient guidance template passed in through the "item" extra, and saves or deletes
 * it on the server. onCreate fills the title and content boxes first and only then adds the text
 * watchers, so the prefill does not count as a user edit. Any later change to either box, or a
 * speech result appended to the content, sets modified, and back() then asks for confirmation
 * before leaving. Save and delete each post one request and, on success, finish with RESULT_OK so
 * the caller can refresh. Both requests take the template id from the passed-in model.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.bean.QueryOutpatRepmodelsBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*
 * 门诊指导模版编辑
 */
@ContentView(R.layout.activity_edit_outpatrepmodel)
public class EditOutpatRepModelActivity extends PermissionBaseActivity {
    @ViewInject(R.id.btn_tl)
    private Button       leftButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView     titleText;
    @ViewInject(R.id.tv_num_expertaddvice)
    private TextView     wordCountText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.edit_title)
    private EditText     titleEdit;
    @ViewInject(R.id.et_content_expertadvice)
    private EditText     contentEdit;

    /**
     * The template being edited; its id picks which server record the save and delete requests
     * change.
     */
    private QueryOutpatRepmodelsBean.OutRepsBean model;

    /**
     * Goes true on any edit after onCreate and is never reset. The screen closes after a
     * successful save, so it does not need to be.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("删除");
        ButtonStyleUtils.setThemeButton(this, leftButton, "保存");

        model = (QueryOutpatRepmodelsBean.OutRepsBean) getIntent().getSerializableExtra("item");
        if (model != null) {
            // The text is set before the watchers are added below, so this prefill leaves modified
            // false.
            contentEdit.setText(DateUtils2.defaultIfEmpty(model.getModelTxt(), ""));
            titleEdit.setText(DateUtils2.defaultIfEmpty(model.getModelName(), ""));
            if (!TextUtils.isEmpty(model.getModelName())) {
                // Puts the cursor at the end of the prefilled title.
                titleEdit.setSelection(titleEdit.getText().toString().length());
            }
            if(!TextUtils.isEmpty(model.getModelTxt())){
               // The counter shows the stored text length over 2000, e.g. a 35-character template
               // shows "35/2000". When the stored text is empty the counter keeps the text set by
               // the layout.
               wordCountText.setText(model.getModelTxt().length()+"/2000");
            }
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                modified = true;
                // The counter always shows the live length, e.g. 120 characters shows "120/2000",
                // and an empty box shows "0/2000".
                if (s.length() > 0) {
                    wordCountText.setText(s.length() + "/2000");
                } else {
                    wordCountText.setText("0/2000");
                }
            }

        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                modified = true;
            }
        });
    }

    @Event(R.id.btn_voice_outpatrepmodel)
    private void btnRadio(View v) {
        this.requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent i = new Intent(EditOutpatRepModelActivity.this, RallefenSpeechActivity.class);
                // The request code 600 is the value onActivityResult checks to take in the speech
                // text.
                CommonUtils.startActivityForResult(EditOutpatRepModelActivity.this, i, 600);
                DateUtils2.playBackTransition(EditOutpatRepModelActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            modified = true;
            // The current content is trimmed and the dictated text is joined to it with no
            // separator, e.g. "发热 " plus "多饮水" becomes "发热多饮水".
            String originStr = contentEdit.getText().toString().trim();
            String iatStr = data.getStringExtra("RallefenSpeechResult");
            contentEdit.setText(originStr + iatStr);
            // Moves the cursor to the end so further typing follows the appended speech.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View v) {
        back();
    }

    @Event({R.id.btn_titlebar_right})
    private void btnTitlebarRight(View v) {
        // Deletion only starts from the OK button, and the dialog is dismissed right after the
        // request is sent.
        HintDialog2 dialog2 = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                deleteModel();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog2.setCancelText("取消");
        dialog2.setOkText("确定");
        dialog2.setMessage("是否确定删除该信息？");
        dialog2.show();
    }

    @Event(R.id.btn_tl)
    private void submit(View v) {
        // The title is checked first, so with both boxes empty only the title prompt is shown.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.toast(this, "请输入指导标题");
            return;
        }
        String advice = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(advice)) {
            ToastUtils.toast(this, "请输入指导内容");
            return;
        }
        // Both values are trimmed, so leading and trailing spaces never reach the server.
        submitModel(contentEdit.getText().toString().trim(), titleEdit.getText().toString().trim());
    }

    /**
     * 保存模版
     */
    private void submitModel(String req_content, String req_name) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRepModelUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // The id comes from the passed-in model, so this request updates that existing template
        // rather than creating a new one.
        params.addStr("outRepModel.modelId", model.getModelId());
        params.addStr("outRepModel.modelName", req_name);
        params.addStr("outRepModel.modelTxt", req_content);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void finished() {
                // dismissLoading is also called in onSuccessed, so the loading view closes on both
                // the success and the finished callbacks.
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    ToastUtils.toast(EditOutpatRepModelActivity.this, "保存成功");
                    // RESULT_OK tells the caller the template list changed.
                    setResult(Activity.RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(EditOutpatRepModelActivity.this);
                } else {
                    // On failure the screen stays open with the user's edits intact, so they can
                    // retry the save.
                    ToastUtils.toast(EditOutpatRepModelActivity.this, data.errMsg);
                }
            }

        });

    }

    /**
     * 删除模版
     */
    private void deleteModel() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteRepModelUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // The delete request sends the id under "modelId", while the save request sends it under
        // "outRepModel.modelId".
        params.addStr("modelId", model.getModelId());
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    ToastUtils.toast(EditOutpatRepModelActivity.this, "删除成功");
                    // Delete returns the same RESULT_OK as save, so the caller cannot tell the two
                    // apart from the result code alone.
                    setResult(Activity.RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(EditOutpatRepModelActivity.this);
                } else {
                    ToastUtils.toast(EditOutpatRepModelActivity.this, data.errMsg);
                }
            }

        });

    }

    private void back() {
        // With unsaved edits the user must confirm before leaving; OK closes without saving and
        // cancel keeps the screen open.
        if (modified) {
            HintDialog2 dialog2 = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    finish();
                    DateUtils2.playForwardTransition(EditOutpatRepModelActivity.this);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog2.setCancelText("取消");
            dialog2.setOkText("确定");
            dialog2.setMessage("信息未保存，是否继续操作？");
            dialog2.show();
        } else {
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }


}
