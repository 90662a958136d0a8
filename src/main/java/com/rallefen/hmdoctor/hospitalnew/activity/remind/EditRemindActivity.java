/*
 * Edits a reminder template made of a title and a list of EventsBean rows that arrive through the
 * intent and are shown by EventRemindAdapter. The title-bar button appends a blank row, and the
 * left button checks every row and posts the whole list as a template. The right button either
 * posts the list against an inpatient record and jumps back to HospitalDetailActivity, or hands
 * the edited data back to the caller as a RemindBean with no request. The state field picks the
 * left button label, decides how a successful save is reported, and becomes 2 after any successful
 * template save.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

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
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.EventRemindAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_editremind)
public class EditRemindActivity extends PermissionBaseActivity {


    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.list_edit_remind)
    private MRecyclerView eventRecycler;
    @ViewInject(R.id.et_remind_title)
    private EditText remindTitleEdit;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleView;

    private String remindTitle;
    /**
     * When 1, the left button gets the red background and a successful template save closes the
     * screen with RESULT_OK.
     */
    private int comFlag;
    /**
     * 1 and 3 label the left button for saving as a template, 2 for saving changes; it is also
     * returned as the remind type in the RemindBean.
     */
    private int state;
    /**
     * Replaced by the intent's "data" extra in initView; the adapter is given this list, add()
     * appends to it, and validation and both requests read their rows from it.
     */
    private ArrayList<EventsBean> list = new ArrayList<>();
    private EventRemindAdapter eventAdapter;
    private String remindModeId;
    /**
     * mid is sent in saveHospitalRemind, and mid and pid are both forwarded to
     * HospitalDetailActivity.
     */
    private String mid;
    private String pid;
    private String inhosRecId;
    /**
     * Read from the "comDetail" extra; 1 makes the right button save to the inpatient record
     * instead of returning a result.
     */
    private int detailFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }


    private void initView() {
        titleText.setText("编辑");
        rightTitleView.setText("新增");
        rightTitleView.setVisibility(View.VISIBLE);
        ButtonStyleUtils.setGrayButton(this, leftButton, "存为模板");
        ButtonStyleUtils.setRedButton(this, rightButton, "使用");
        remindTitle = getIntent().getStringExtra("remindTitle");
        remindModeId = getIntent().getStringExtra("remindModeId");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        state = getIntent().getIntExtra("state", 0);
        detailFlag = getIntent().getIntExtra("comDetail", 0);
        mid = getIntent().getStringExtra("mid");
        pid = getIntent().getStringExtra("pid");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        // The list must be read before initData, which builds the adapter from it.
        list = (ArrayList<EventsBean>) getIntent().getSerializableExtra("data");
    }

    private void initData() {
        remindTitleEdit.setText(remindTitle);
        if (comFlag == 1) {
            rightButton.setVisibility(View.GONE);
            leftButton.setBackgroundResource(R.drawable.bg_btnred_selector);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        // A state outside 1 to 3 keeps the label set in initView.
        switch (state) {
            case 1:
                leftButton.setText("存为模板");
                break;
            case 2:
                leftButton.setText("保存修改");
                break;
            case 3:
                leftButton.setText("存为模板");
                break;
        }
        eventAdapter = new EventRemindAdapter(eventRecycler, list, this);
        eventRecycler.setAdapter(eventAdapter);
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

    @Event(R.id.btn_left)
    private void leftClick(View view) {
        // A row fails when its time is below 1 or its comment is empty; with times 2 and 0, the
        // toast shows, the list scrolls to index 1 and nothing is sent.
        if ("".equals(remindTitleEdit.getText().toString().trim())) {
            ToastUtils.toast(this, "院后提醒名称未输入，请补充！");
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRemindTime() < 1 || MyTextUtils.isEmpty(list.get(i).getRemindComment())) {
                    ToastUtils.toast(this, "请完善提醒设置");
                    eventRecycler.scrollToPosition(i);
                    return;
                }
            }
            request();
        }
    }

    @Event(R.id.btn_right)
    private void rightClick(View view) {
        // Only the inpatient path validates; the other path returns whatever was entered.
        if (detailFlag == 1) {
            if ("".equals(remindTitleEdit.getText().toString().trim())) {
                ToastUtils.toast(this, "院后提醒名称未输入，请补充！");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // Same row rule as leftClick, but the failing row is not scrolled into view.
                    if (list.get(i).getRemindTime() < 1 || MyTextUtils.isEmpty(list.get(i).getRemindComment())) {
                        ToastUtils.toast(this, "请完善提醒设置");
                        return;
                    }
                }
                saveHospitalRemind();
            }
        } else {
            // The trimmed title, template id, state and current list are packed for the caller,
            // which reads them from the "remindBean" extra.
            RemindDetailBean.RemindBean remindBean = new RemindDetailBean.RemindBean();
            remindBean.setRemindTitle(remindTitleEdit.getText().toString().trim());
            remindBean.setRemindModeId(remindModeId);
            remindBean.setRemindType(state);
            remindBean.setEvents(list);
            Intent intent = new Intent();
            intent.putExtra("remindBean", remindBean);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    @Event(R.id.btn_titlebar_right)
    private void add(View view) {
        // Blocks a second blank row: the last row needs a nonzero time and unit and a non-null
        // comment. This rule differs from the save check, which rejects a time below 1 and uses
        // MyTextUtils.isEmpty on the comment.
        if (!list.isEmpty()) {
            EventsBean eventsBean = list.get(list.size() - 1);
            if (eventsBean.getRemindTime() == 0 || eventsBean.getTimeUnit() == 0 || eventsBean.getRemindComment() == null) {
                ToastUtils.toast(this, "请完善提醒设置");
                eventRecycler.scrollToPosition(list.size() - 1);
                return;
            }
        }
        EventsBean eventsBean = new EventsBean();
        // The new row is default-constructed and its fields are filled later by editing it in the
        // list.
        list.add(eventsBean);
        eventRecycler.scrollToPosition(list.size() - 1);
        // Notifying the insert at the last index refreshes only the appended row.
        eventAdapter.notifyItemInserted(list.size() - 1);
    }

    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRemindUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("remindModeId", remindModeId);
        params.addStr("remindTitle", remindTitleEdit.getText().toString().trim());
        // Rows are flattened into indexed keys, so two rows send events[0].remindTime and
        // events[1].remindTime and so on, each with its own remindEventId.
        for (int i = 0; i < list.size(); i++) {
            params.addStr("events[" + i + "].remindEventId", list.get(i).getRemindEventId());
            params.addStr("events[" + i + "].remindTime", list.get(i).getRemindTime() + "");
            params.addStr("events[" + i + "].timeUnit", list.get(i).getTimeUnit() + "");
            params.addStr("events[" + i + "].remindTypeId", list.get(i).getRemindTypeId());
            params.addStr("events[" + i + "].remindComment", list.get(i).getRemindComment());
        }
        RequestUtils.sendPost(this, params, new MRequestListener<RemindDetailBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RemindDetailBean data) {
                dismissLoading();
                if (data.status) {
                    // A state other than 2 means a first save: a hint dialog reports it, and
                    // pressing OK closes the screen only when comFlag is 1. With state 2 the
                    // screen closes at once when comFlag is 1, and the toast shows either way.
                    if (state != 2) {
                        HintDialog hintDialog = new HintDialog(EditRemindActivity.this) {
                            @Override
                            public void onOkClicked() {
                                dismiss();
                                if (comFlag == 1) {
                                    setResult(RESULT_OK);
                                    finish();
                                    DateUtils2.playForwardTransition(EditRemindActivity.this);
                                }
                            }
                        };
                        hintDialog.setMessage("已经保存到我的院后提醒");
                        hintDialog.show();
                        // After the first save the left button is relabelled for saving changes,
                        // matching state 2.
                        leftButton.setText("保存修改");
                    } else {
                        if (comFlag == 1) {
                            setResult(RESULT_OK);
                            finish();
                            DateUtils2.playForwardTransition(EditRemindActivity.this);
                        }
                        ToastUtils.toast(EditRemindActivity.this, "保存成功");
                    }
                    // Later saves then take the state-2 branch and show a toast instead of the
                    // dialog.
                    state = 2;
                } else {
                    ToastUtils.toast(EditRemindActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void saveHospitalRemind() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveOuthosInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("remindModeId", remindModeId);
        params.addStr("remindTitle", remindTitleEdit.getText().toString().trim());
        for (int i = 0; i < list.size(); i++) {
            // Unlike request(), rows here carry no remindEventId.
            params.addStr("events[" + i + "].remindTime", list.get(i).getRemindTime() + "");
            params.addStr("events[" + i + "].timeUnit", list.get(i).getTimeUnit() + "");
            params.addStr("events[" + i + "].remindTypeId", list.get(i).getRemindTypeId());
            params.addStr("events[" + i + "].remindComment", list.get(i).getRemindComment());
        }
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    ToastUtils.toast(EditRemindActivity.this, "院后提醒设置成功");
                    Intent stIntent = new Intent(EditRemindActivity.this, HospitalDetailActivity.class);
                    stIntent.putExtra("mid", mid);
                    stIntent.putExtra("pid", pid);
                    // With CLEAR_TOP, an existing HospitalDetailActivity in the task is brought
                    // forward and the activities above it, this one included, are removed.
                    stIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(EditRemindActivity.this, stIntent);
                    DateUtils2.playBackTransition(EditRemindActivity.this);
                } else {
                    ToastUtils.toast(EditRemindActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
