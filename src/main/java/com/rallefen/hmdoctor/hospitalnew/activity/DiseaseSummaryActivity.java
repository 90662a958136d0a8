/*
 * Lets a doctor edit the free-text condition summary of one inpatient record and save it to the
 * server. The record id and any existing summary arrive as intent extras in onCreate. The
 * title-bar right button runs save, which rejects blank input; submitSummary then posts the doctor
 * id, record id and trimmed text. When the response status is true the activity returns RESULT_OK
 * and closes; otherwise it shows the server's error message and stays open.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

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

@ContentView(R.layout.activity_currentdialog)
public class DiseaseSummaryActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    private String inhosRecId;
    private String disAbs;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.et_dialog)
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("病情摘要");
        rightButton.setText("保存");
        contentEdit.setHint("请输入病情摘要...");
        // Read without a null check and passed unchanged into the request in submitSummary.
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        disAbs = getIntent().getStringExtra("disAbs");
        // The field is prefilled only when a summary was passed. Selecting at disAbs.length() puts
        // the cursor after the last character, for example after the 8th character of an
        // 8-character text.
        if (disAbs != null) {
            contentEdit.setText(disAbs);
            contentEdit.setSelection(disAbs.length());
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    @Event(R.id.btn_titlebar_right)
    private void save(View view) {
        // Whitespace-only input counts as empty: "   " trims to "", so the user only sees a toast
        // and no request is sent.
        if ("".equals(contentEdit.getText().toString().trim())) {
            ToastUtils.toast(this, "请输入病情摘要");
            return;
        }
        submitSummary();
    }

    @Event(R.id.layout_return)
    private void onClickBack(View view) {
        // Closes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 保存病情摘要
     */
    private void submitSummary() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveIllAbstractUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        // The text is trimmed again here, so the saved value is exactly what the blank check in
        // save tested.
        params.addStr("disAbs", contentEdit.getText().toString().trim());

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                DiseaseSummaryActivity.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // Loading is dismissed before the status branch, so the spinner closes on both
                // success and failure.
                DiseaseSummaryActivity.this.dismissLoading();
                if (result.status) {
                    // RESULT_OK is set only when status is true, and it is set before finish so it
                    // reaches the calling activity.
                    DiseaseSummaryActivity.this.setResult(RESULT_OK);
                    DiseaseSummaryActivity.this.finish();
                    DateUtils2.playForwardTransition(DiseaseSummaryActivity.this);
                    ToastUtils.toast(DiseaseSummaryActivity.this, "保存成功");
                } else {
                    ToastUtils.toast(DiseaseSummaryActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                DiseaseSummaryActivity.this.dismissLoading();
            }

        });
    }
}
