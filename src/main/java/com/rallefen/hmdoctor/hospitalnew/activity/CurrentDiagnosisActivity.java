/*
 * Edits the current diagnosis text of one inpatient record and saves it to the server. onCreate
 * fills the title bar and the text field from the intent extras inhosRecId, inhosStatus and
 * desconText. It makes the page read-only unless inhosStatus is 1. The right title-bar button
 * checks the text and calls submit, which posts the record and, on a true status, returns
 * RESULT_OK to the caller and closes.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：当前诊断
 *
 */
@ContentView(R.layout.activity_currentdialog)
public class CurrentDiagnosisActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.et_dialog)
    private EditText descEdit;

    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;

    /**
     * 住院记录id
     */
    private String inhosRecId;
    /**
     * 住院状态，为1时可编辑
     */
    private int inhosStatus;
    /**
     * 当前诊断
     */
    private String desconText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("当前诊断");
        rightButton.setText("保存");
        rightButton.setVisibility(View.VISIBLE);
        /*****************获取相关数据*******************/
        Intent intent = getIntent();
        inhosRecId = intent.getStringExtra("inhosRecId");
        inhosStatus = intent.getIntExtra("inhosStatus", 0);
        desconText = intent.getStringExtra("desconText");
        // Null means no earlier diagnosis was passed in. Otherwise the text is shown and the
        // cursor is placed at its end; for example, a 12-character diagnosis puts the selection at
        // 12.
        if (desconText != null) {
            descEdit.setText(desconText);
            descEdit.setSelection(desconText.length());
        }

        // A missing extra reads as 0, so the page then opens read-only: the save button is hidden
        // and the field disabled, which leaves saveClick unreachable.
        if (inhosStatus == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
            descEdit.setEnabled(false);
        }
    }

    @Event(R.id.btn_titlebar_right)
    private void saveClick(View v) {
        String desc = descEdit.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and stops the save
        // with a prompt.
        if ("".equals(desc)) {
            ToastUtils.toast(this, "请输入当前诊断");
            return;
        }
        submit();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 提交数据-保存
     */
    private void submit() {
        RallefenParams entity = new RallefenParams(
                ApiUrls.Endpoints.saveInhosDiagUrl, new RallefenParamsBuilder(this));
        entity.addStr("docId", HmApplication.getUserInfo().getDocId());
        entity.addStr("inhosRecId", inhosRecId);
        entity.addStr("desconText", descEdit.getText().toString().trim());
        // The status is sent back as text, so 1 becomes "1", the same value that made the page
        // editable.
        entity.addStr("inhosStatus", inhosStatus + "");
        RequestUtils.sendPost(this, entity, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onSuccessed(ReturnBase json) {
                // A false status keeps the page open and shows the server's errMsg, so the user
                // can edit the text and save again.
                if (json.status) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.toast(CurrentDiagnosisActivity.this, json.errMsg);
                }
            }

            @Override
            public void finished() {

            }
        });
    }

}
