/*
 * Lets a doctor write a new notice, add to its body by speech input, save it as a template and
 * send it. The noteModeId field holds the template id returned by the first successful save and
 * ties the flows together. Send checks it to decide whether to prompt for saving first, and
 * saveNotice passes it so that later saves update the same template. Send goes through
 * ChooseSenderActivity when comFlag is 1; otherwise it posts the text to the server and opens
 * SendNoticeActivity.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.rallefen.hmdoctor.hospitalnew.bean.SaveNoticeBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新建notice
 */
@ContentView(R.layout.activity_newnotice)
public class NewNoticeActivity extends PermissionBaseActivity {

    /**
     * Read from the "comFlag" extra with default 0; the value 1 hands the text to
     * ChooseSenderActivity, and any other value posts it in sendNotice.
     */
    private int comFlag;
    private String inhosRecId;
    private String mid;

    /**
     * Null until a save succeeds, then the id taken from the server's SaveNoticeBean; send treats
     * null as the sign that nothing has been saved yet.
     */
    private String noteModeId;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.et_title_notice)
    private EditText titleEdit;
    @ViewInject(R.id.et_notice)
    private EditText contentEdit;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @Event(R.id.speech_newnotice)
    private void speech(View view) {
        // The speech screen is started only from the granted callback. 1002 is passed to
        // requestPermission with the callback, and 100 is the request code matched in
        // onActivityResult.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent speech = new Intent(NewNoticeActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(NewNoticeActivity.this, speech, 100);
                DateUtils2.playBackTransition(NewNoticeActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("新建须知");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");

        // The left button starts as "save as template" and becomes "save changes" after the first
        // successful save.
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "存为模板");
        ButtonStyleUtils.setThemeButton(this, rightButton, "发送");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String content = contentEdit.getText().toString().trim();
            // Appends the recognized text to the trimmed current body with no separator, e.g. body
            // "abc " plus result "def" becomes "abcdef", then moves the cursor to the end.
            contentEdit.setText(content + data.getStringExtra("RallefenSpeechResult"));
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Event(R.id.btn_left)
    private void saveModel(View v) {
        // A title or body that is whitespace only counts as blank after trim and stops here with a
        // toast, before any request is made.
        if ("".equals(titleEdit.getText().toString().trim())) {
            ToastUtils.toast(NewNoticeActivity.this, "请输入标题");
            return;
        }
        if ("".equals(contentEdit.getText().toString().trim())) {
            ToastUtils.toast(NewNoticeActivity.this, "请输入内容");
            return;
        }
        saveNotice();
    }

    @Event(R.id.btn_right)
    private void send(View view) {
        // 发送须知
        if ("".equals(titleEdit.getText().toString().trim())) {
            ToastUtils.toast(NewNoticeActivity.this, "请输入须知标题");
            return;
        }
        if ("".equals(contentEdit.getText().toString().trim())) {
            ToastUtils.toast(NewNoticeActivity.this, "请输入须知内容");
            return;
        }

        // Only whether a template was ever saved is checked, not whether the text changed since.
        // Once noteModeId is set, later edits are sent without a prompt.
        if (comFlag == 1) {
            if (noteModeId == null) {
                // Type 1 makes the dialog's continue choice open ChooseSenderActivity; type 2
                // makes it post directly.
                showSaveTemplateDialog(1);
            } else {
                Intent intent = new Intent(NewNoticeActivity.this, ChooseSenderActivity.class);
                intent.putExtra("noticeTitle", titleEdit.getText().toString().trim());
                intent.putExtra("noticeContent", contentEdit.getText().toString().trim());
                CommonUtils.startActivity(NewNoticeActivity.this, intent);
                DateUtils2.playBackTransition(NewNoticeActivity.this);
            }
        } else {
            if (noteModeId == null) {
                showSaveTemplateDialog(2);
            } else {
                sendNotice();
            }
        }


    }

    /**
     * 弹出存为模板的对话框
     *
     * @param type 1,选择发送对象，2，直接发送
     */
    private void showSaveTemplateDialog(final int type) {
        // OK only saves, so the user has to press send again afterwards. Cancel ("continue
        // sending") goes on without saving, by the route that type selects.
        HintDialog2 dialog2 = new HintDialog2(NewNoticeActivity.this) {
            @Override
            public void onOkClicked() {
                saveNotice();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                if (type == 1) {
                    Intent intent = new Intent(NewNoticeActivity.this,
                            ChooseSenderActivity.class);
                    intent.putExtra("noticeTitle", titleEdit
                            .getText().toString().trim());
                    intent.putExtra("noticeContent", contentEdit
                            .getText().toString().trim());
                    CommonUtils.startActivity(NewNoticeActivity.this, intent);
                    DateUtils2.playBackTransition(NewNoticeActivity.this);
                } else {
                    sendNotice();
                }
            }
        };
        dialog2.setMessage("编辑的内容未保存，是否需要存为模板？");
        dialog2.setOkText("存为模板");
        dialog2.setCancelText("继续发送");
        dialog2.show();
    }

    /**
     * 保存须知或模板
     */
    private void saveNotice() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveNoticeUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Null on the first save, which creates a template. After that the stored id is sent, so
        // the same template is updated.
        params.addStr("notice.noteModeId", noteModeId);
        params.addStr("notice.mainTitle", titleEdit.getText().toString().trim());
        params.addStr("notice.noteContent", contentEdit.getText().toString().trim());
        RequestUtils.sendPost(this, params, new MRequestListener<SaveNoticeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(SaveNoticeBean result) {
                dismissLoading();
                if (result.status) {
                    leftButton.setText("保存修改");
                    // The toast is picked from the old id before that id is overwritten below. The
                    // first save reports a new template in my notices, and later saves report a
                    // plain save.
                    if (noteModeId == null) {
                        ToastUtils.toast(NewNoticeActivity.this, "模板保存成功,已经存入我的须知中");

                    } else {
                        ToastUtils.toast(NewNoticeActivity.this, "保存成功");
                    }
                    noteModeId = result.getNoteModeId();
                } else {
                    ToastUtils.toast(NewNoticeActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                // The loading indicator is dismissed in both callbacks, so it does not stay up
                // whichever of them runs.
                dismissLoading();
            }
        });
    }

    /**
     * 发送须知
     */
    private void sendNotice() {
        // Posts the on-screen title and body, together with mid and inhosRecId from the intent, to
        // sendUnSaveNoticeUrl without noteModeId, so any saved template plays no part in what is
        // sent.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sendUnSaveNoticeUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("notice.mainTitle", titleEdit.getText().toString().trim());
        params.addStr("notice.noteContent", contentEdit.getText().toString().trim());
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                dismissLoading();
                if (result.status) {
                    // 跳转到发送须知页面
                    Intent intent = new Intent(NewNoticeActivity.this, SendNoticeActivity.class);
                    intent.putExtra("mid", mid);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", comFlag);
                    // If SendNoticeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                    // finishes the activities above it, this one included, and brings it to the
                    // top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(NewNoticeActivity.this, intent);
                    DateUtils2.playBackTransition(NewNoticeActivity.this);
                    ToastUtils.toast(NewNoticeActivity.this, "发送成功");
                } else {
                    ToastUtils.toast(NewNoticeActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No result is set here or anywhere in this screen, so the caller gets the default
        // canceled result.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.op_back_ll)
    private void onClickBack(View v) {
        // Same exit as onBackPressed, for the back area in the title bar.
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
