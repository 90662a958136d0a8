/*
 * Lets a doctor edit an existing notice passed in the launching intent, add to its body by speech
 * input, save it as a template or as changes, and send it. onCreate reads the intent extras and
 * sets the left button label from the notice type. Save and send both require a non-blank title
 * and body, then post to the server through RequestUtils. savedTitle, savedContent, state and
 * saveSucceeded are shared between the save callback and the send and back handlers. A successful
 * save records the saved text, so a later send can tell whether the text changed, and makes
 * leaving the screen report RESULT_OK.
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
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeDetailBean;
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
 * 编辑notice
 */
@ContentView(R.layout.activity_editnotice)
public class EditNoticeActivity extends PermissionBaseActivity {

    /**
     * Read from the "comFlag" extra with default 0; the value 1 routes sending through
     * ChooseSenderActivity, and any other value posts the notice directly in sendNotice.
     */
    private int comFlag;
    private String inhosRecId;
    private String mid;

    /**
     * Notice type copied from the incoming bean: 1 or 3 label the left button "save as template",
     * 2 labels it "save changes". A successful save sets it to 2, which also picks the plain
     * success toast on later saves. It stays 0 when no bean was passed.
     */
    private int state;
    private NoticeDetailBean.NoticeBean notice;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    /**
     * Title and body as last saved successfully. Both are null until the first successful save, so
     * before then every send counts as changed and shows the save prompt, because equals(null) is
     * false.
     */
    private String savedTitle;
    private String savedContent;
    /**
     * Set after a successful save; both back paths then return RESULT_OK so the caller can tell
     * that something was stored.
     */
    private boolean saveSucceeded;
    @ViewInject(R.id.et_title)
    private EditText titleEdit;
    @ViewInject(R.id.et_content)
    private EditText contentEdit;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @Event(R.id.speech_editnotice)
    private void speech(View view) {
        // The speech screen is started only from the granted callback. 1002 is passed to
        // requestPermission with the callback, and 100 is the request code matched in
        // onActivityResult.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent speech = new Intent(EditNoticeActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(EditNoticeActivity.this, speech, 100);
                DateUtils2.playBackTransition(EditNoticeActivity.this);
            }
        }, 1002);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("编辑");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        notice = (NoticeDetailBean.NoticeBean) getIntent().getSerializableExtra("bean");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");

        // The hollow left button starts with an empty label and only gets text below when the
        // bean's type is 1, 2 or 3.
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "");
        ButtonStyleUtils.setThemeButton(this, rightButton, "发送");

        // Without a bean the fields stay empty and state stays 0.
        if (notice != null) {
            titleEdit.setText(notice.getMainTitle());
            contentEdit.setText(notice.getNoteContent());

            state = notice.getNoticeType();
            switch (state) {
                case 1:
                case 3:
                    leftButton.setText("存为模板");
                    break;
                case 2:
                    leftButton.setText("保存修改");
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the recognized text from the "RallefenSpeechResult" extra to the trimmed current
        // body with no separator, e.g. body "abc " plus result "def" becomes "abcdef", then moves
        // the cursor to the end.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String content = contentEdit.getText().toString().trim();
            contentEdit.setText(content + data.getStringExtra("RallefenSpeechResult"));
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Event(R.id.btn_left)
    private void save(View view) {
        // A title or body that is whitespace only counts as blank after trim and stops here with a
        // toast, before any request is made.
        if ("".equals(titleEdit.getText().toString().trim())) {
            ToastUtils.toast(EditNoticeActivity.this, "请输入标题");
            return;
        }
        if ("".equals(contentEdit.getText().toString().trim())) {
            ToastUtils.toast(EditNoticeActivity.this, "请输入内容");
            return;
        }
        saveNotice();
    }

    @Event(R.id.btn_right)
    private void send(View view) {
        // 发送须知
        if ("".equals(titleEdit.getText().toString().trim())) {
            ToastUtils.toast(EditNoticeActivity.this, "请输入须知标题");
            return;
        }
        if ("".equals(contentEdit.getText().toString().trim())) {
            ToastUtils.toast(EditNoticeActivity.this, "请输入须知内容");
            return;
        }
        // 判断内容是否修改
        if (titleEdit.getText().toString().trim().equals(savedTitle)
                && contentEdit.getText().toString().trim().equals(savedContent)) {
            // 内容未修改 直接发送须知
            if (comFlag == 1) {
                // Unchanged text is handed to ChooseSenderActivity as title and body extras
                // instead of being posted from this screen.
                Intent intent = new Intent(EditNoticeActivity.this,
                        ChooseSenderActivity.class);
                intent.putExtra("noticeTitle", titleEdit
                        .getText().toString().trim());
                intent.putExtra("noticeContent", contentEdit
                        .getText().toString().trim());
                CommonUtils.startActivity(EditNoticeActivity.this, intent);
                DateUtils2.playBackTransition(EditNoticeActivity.this);
            } else {
                sendNotice();
            }
        } else {
            // 内容修改 提示修改
            HintDialog2 dialog2 = new HintDialog2(EditNoticeActivity.this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    saveNotice();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                    if (comFlag == 1) {
                        Intent intent = new Intent(EditNoticeActivity.this, ChooseSenderActivity.class);
                        intent.putExtra("noticeTitle", titleEdit.getText().toString().trim());
                        intent.putExtra("noticeContent", contentEdit.getText().toString().trim());
                        CommonUtils.startActivity(EditNoticeActivity.this, intent);
                        DateUtils2.playBackTransition(EditNoticeActivity.this);
                    } else {
                        sendNotice();
                    }
                }
            };
            dialog2.setCancelText("继续发送");
            dialog2.setOkText("保存");
            dialog2.setMessage("内容已修改，是否需要保存？");
            dialog2.show();
        }
    }

    /**
     * 保存须知或模板
     */
    private void saveNotice() {
        // Posts the bean's noteModeId with the trimmed title and body to saveNoticeUrl, so it
        // expects the notice bean to have come with the launching intent.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveNoticeUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("notice.noteModeId", notice.getNoteModeId());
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
                // The toast is chosen from the old state before state is set to 2. A first save of
                // a type 1 or 3 notice reports that a template was stored in my notices, and every
                // later save says only that it was saved.
                if (result.status) {
                    saveSucceeded = true;
                    if (state != 2) {
                        ToastUtils.toast(EditNoticeActivity.this, "模板保存成功,已经存入我的须知中");

                    } else {
                        ToastUtils.toast(EditNoticeActivity.this, "保存成功");
                    }
                    leftButton.setText("保存修改");
                    // The id returned by the server is written back into the bean, so the next
                    // save from this screen sends that id.
                    notice.setNoteModeId(result.getNoteModeId());
                    // Recording the saved text lets send skip the prompt while the fields still
                    // match it.
                    savedTitle = titleEdit.getText().toString().trim();
                    savedContent = contentEdit.getText().toString().trim();
                    state = 2;
                } else {
                    ToastUtils.toast(EditNoticeActivity.this, result.errMsg);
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
        // sendUnSaveNoticeUrl without a noteModeId, so the text sent is whatever is on screen,
        // saved or not.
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
                    Intent intent = new Intent(EditNoticeActivity.this, SendNoticeActivity.class);

                    intent.putExtra("mid", mid);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", comFlag);
                    // If SendNoticeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                    // finishes the activities above it, this one included, and brings it to the
                    // top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(EditNoticeActivity.this, intent);
                    DateUtils2.playBackTransition(EditNoticeActivity.this);
                    ToastUtils.toast(EditNoticeActivity.this, "发送成功");
                } else {
                    ToastUtils.toast(EditNoticeActivity.this, result.errMsg);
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
        // The result is set only after a successful save; otherwise the caller gets the default
        // canceled result.
        if (saveSucceeded) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.op_back_ll)
    private void onClickBack(View v) {
        // Same exit as onBackPressed, for the back area in the title bar.
        if (saveSucceeded) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
