/*
 * Creates or edits one disease log entry of an inpatient record and saves it. onCreate reads
 * inhosRecId and an optional LogsBean extra. When that extra is present, its id, time and content
 * fill the form, so the same submit call carries the existing id. The date comes from a
 * DateSelectDialog, and the confirm button checks that both time and text are filled. submit then
 * posts them and, on success, returns RESULT_OK and closes.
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
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.bean.LogsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：病情日志
 *
 *
 */
@ContentView(R.layout.activity_diseaselogs)
public class DiseaseLogsActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.tv_time_dl)
    private TextView timeText;

    @ViewInject(R.id.et_log_dl)
    private EditText logEdit;

    /**
     * 住院记录id
     */
    private String inhosRecId;

    /**
     * 病情日志id
     */
    private String logId;


    private LogsBean log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("病情日志");

        /*****************获取相关数据*******************/
        Intent intent = getIntent();
        inhosRecId = intent.getStringExtra("inhosRecId");
        log = (LogsBean) intent.getSerializableExtra("log");
        if (log != null) {
            // The numeric id is turned into text for the log.diselogId parameter; for example, 42
            // becomes "42".
            logId = log.getDiselogId() + "";
            timeText.setText(log.getDiselogTime());
            logEdit.setText(log.getDiselogContent());
        }

    }

    @Event(R.id.layout_time_dl)
    private void chooseTime(View v) {
        String timeStr = timeText.getText().toString();
        DateSelectDialog dialog = new DateSelectDialog(this, new DateSelectDialog.DateSetListener() {
            @Override
            public void onDateSet(String dateStr, int flag) {
                // Any date from the dialog is accepted, and the flag value is ignored.
                timeText.setText(dateStr);
            }
        }, timeStr);
        dialog.show();
    }

    @Event(R.id.btn_sure_dl)
    private void ok(View v) {
        String timeStr = timeText.getText().toString();
        // Time is checked before content, so when both are empty only the time prompt shows.
        if ("".equals(timeStr)) {
            ToastUtils.toast(this, "请选择日志时间");
            return;
        }
        // This local string shadows the log field and is used only for the empty check; submit
        // reads the field again and trims it.
        String log = logEdit.getText().toString().trim();
        if ("".equals(log)) {
            ToastUtils.toast(this, "请输入病情日志");
            return;
        }
        submit();
    }

    /**
     * 类描述：通过点击Android的物理按键来对页面进行处理
     */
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
     * 提交数据
     */
    private void submit() {
        RallefenParams entity = new RallefenParams(
                ApiUrls.Endpoints.saveIllLogUrl, new RallefenParamsBuilder(this));
        entity.addStr("docId", HmApplication.getUserInfo().getDocId());
        entity.addStr("inhosRecId", inhosRecId);
        // All three keys share the log. prefix for one entry: its id, its time and its trimmed
        // content.
        entity.addStr("log.diselogId", logId);
        entity.addStr("log.diselogTime", timeText.getText().toString());
        entity.addStr("log.diselogContent", logEdit.getText().toString().trim());
        RequestUtils.sendPost(this, entity, new MRequestListener<ReturnBase>(this) {

            @Override
            public void finished() {

            }

            @Override
            public void onSuccessed(ReturnBase json) {
                // On success the result and the transition are set before the confirmation toast.
                // On failure the page stays open and shows the server's errMsg.
                if (json.status) {
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(DiseaseLogsActivity.this);
                    ToastUtils.toast(DiseaseLogsActivity.this, "保存成功");
                } else {
                    ToastUtils.toast(DiseaseLogsActivity.this, json.errMsg);
                }
            }
        });
    }
}
