/*
 * Form for adding or editing one reminder event. Launched without a remindEventId extra it starts
 * empty in add mode; with one it switches its title and loads that event from the server through
 * request(). The time dialog, the type dialog and the server response all write the same three
 * fields, position, timeUnit and remindTypeId, and save() posts those fields with the comment
 * text. A successful save returns RESULT_OK and closes the screen, while a failed status leaves
 * the form as it is and shows the server message.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindEventBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindHisBean;
import com.rallefen.hmdoctor.hospitalnew.dialog.ChoiceDialog;
import com.rallefen.hmdoctor.hospitalnew.dialog.DateChoiceDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addremind)
public class AddRemindActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_time_nm)
    private TextView timeText;
    @ViewInject(R.id.tv_event_nm)
    private TextView eventText;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.et_remind)
    private TextView remindText;
    @ViewInject(R.id.layout_edit)
    private LinearLayout editLayout;
    @ViewInject(R.id.tv_set)
    private TextView setEventButton;


    /**
     * Count chosen in the time dialog or loaded from the server, not a list index; starts at 0,
     * seeds the dialog's preselection and is sent as event.remindTime.
     */
    private int position;
    /**
     * Unit code that goes with position; also seeds the dialog and is sent as event.timeUnit.
     */
    private int timeUnit;
    /**
     * Taken from the launching intent and passed through unchanged to the save request.
     */
    private String sendremindRecId;
    /**
     * Null means add mode; otherwise it triggers the load in onCreate and is sent as
     * event.sendremindEventId on save.
     */
    private String remindEventId;
    private String remindTypeId;//提醒事件类型ID

    private BasicDataDao basicDataDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add-mode title is set first and overwritten below only when an event id was passed.
        titleText.setText("新增");
        sendremindRecId = getIntent().getStringExtra("sendremindRecId");
        remindEventId = getIntent().getStringExtra("remindEventId");
        basicDataDao = new BasicDataDao(this);
        if (remindEventId != null) {
            titleText.setText("修改");
            setEventButton.setText("更换提醒事件");
            // The load is asynchronous, so the fields stay empty until the response arrives.
            request();
        }
    }

    @Event(R.id.ll_time_addremind)
    private void chooseTime(View view) {
        // Passing the current count and unit lets the dialog open on the last choice.
        DateChoiceDialog dateChoiceDialog = new DateChoiceDialog(this, position, timeUnit) {

            @Override
            public void onDateSelected(int count, String unitName, int unit) {
                // Only the first character of the unit name is shown, so a count of 3 with a unit
                // name "ab" displays "3a".
                timeText.setText(count + unitName.substring(0, 1));
                timeUnit = unit;
                position = count;
            }
        };
        dateChoiceDialog.show();
    }

    @Event(R.id.ll_event_addremind)
    private void setEvent(View view) {
        ChoiceDialog dialog = new ChoiceDialog(this, new ChoiceDialog.OnChoiceSelectedListener() {

            @Override
            public void onItemSelected(String item, String choiceId, String classId) {
                // Choosing a type also replaces the comment with that type's default content from
                // the DAO, discarding anything typed before.
                remindTypeId = classId;
                remindText.setText(basicDataDao.getRemindContent(classId));
                eventText.setText(item);
                editLayout.setVisibility(View.VISIBLE);
            }
        }, basicDataDao.getRemindTypeList());
        // Before any type is chosen or loaded, remindTypeId is still null here.
        dialog.selectItemById(remindTypeId);
        dialog.show();
    }

    @Event(R.id.btn_save_addremind)
    private void save(View view) {
        // Time and event are checked through their labels, which are filled only when
        // position/timeUnit or remindTypeId are set; only the first missing field is reported.
        if ("".equals(timeText.getText().toString().trim())) {
            ToastUtils.toast(this, "请选择时间");
        } else if ("".equals(eventText.getText().toString().trim())) {
            ToastUtils.toast(this, "请选择事件");
        } else if ("".equals(remindText.getText().toString().trim())) {
            ToastUtils.toast(this, "请输入提醒内容");
        } else {
            submitRemind();
        }
    }

    @Event(R.id.ib_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    private void submitRemind() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRemindEventUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("sendremindRecId", sendremindRecId);
        params.addStr("event.sendremindEventId", remindEventId);
        params.addStr("event.remindTime", position + "");
        params.addStr("event.timeUnit", timeUnit + "");
        params.addStr("event.remindTypeId", remindTypeId + "");
        params.addStr("event.remindComment", remindText.getText().toString());
        RequestUtils.sendPost(this, params, new MRequestListener<RemindHisBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RemindHisBean data) {
                dismissLoading();
                // On a false status the activity stays open with the user's input intact.
                if (data.status) {
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(AddRemindActivity.this);
                } else {
                    ToastUtils.toast(AddRemindActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.querySendRemindEventUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("sendremindEventId", remindEventId);
        RequestUtils.sendPost(this, params, new MRequestListener<RemindEventBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RemindEventBean data) {
                dismissLoading();
                if (data.status) {
                    editLayout.setVisibility(View.VISIBLE);
                    // The loaded values replace the dialog state, so reopening the time or type
                    // dialog preselects them.
                    position = data.getEvent().getRemindTime();
                    timeUnit = data.getEvent().getTimeUnit();
                    remindTypeId = data.getEvent().getRemindTypeId();
                    // The label built here uses the full unit name, unlike the one-character form
                    // the time dialog writes.
                    timeText.setText(data.getEvent().getRemindTime() + "" + data.getEvent().getTimeUnitName());
                    eventText.setText(data.getEvent().getRemindTypeName());
                    remindText.setText(data.getEvent().getRemindComment());
                } else {
                    ToastUtils.toast(AddRemindActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
