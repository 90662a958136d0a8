/*
 * Sets the discharge date for one inpatient record, can attach a reminder plan, and posts both to
 * the server. The date comes from a CalendarDialog and is checked against today and against the
 * admission date inhosTime. The reminder plan comes back from HospitalRemindActivity through
 * onActivityResult; its events fill list, which the RemindAdapter shows and lets the user delete
 * from. The discharge button requires a date and then calls submitDischarge. That sends the date,
 * adds the plan only while it still has events, and on success returns RESULT_OK to the caller.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.SendNoticeActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.HospitalRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.RemindAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：出院设置
 *
 */
@ContentView(R.layout.activity_dischargesetting)
public class DischargeSettingActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    //出院
    @ViewInject(R.id.btn_tl)
    private Button leftButton;

    //出院时间
    @ViewInject(R.id.tv_time_ds)
    private TextView timeText;

    @ViewInject(R.id.layout_remind_setting)
    private LinearLayout remindSettingLayout;

    @ViewInject(R.id.tv_name_setting)
    private TextView nameText;

    //提醒列表
    @ViewInject(R.id.list_remind_detail)
    private MRecyclerView remindList;

    private String mid;

    /**
     * 住院记录id
     */
    private String inhosRecId;
    /**
     * 入院时间
     */
    private String inhosTime;

    /**
     * The adapter shares this raw list: onActivityResult fills it with EventsBean items, the
     * adapter's delete removes from it, and submitDischarge reads it, so all three see the same
     * contents.
     */
    private ArrayList list = new ArrayList<>();
    private RemindAdapter adapter;

    /**
     * This stays null until a reminder plan returns from HospitalRemindActivity; it supplies the
     * title and remindModeId that are sent along with the events.
     */
    private RemindDetailBean.RemindBean remindBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("出院设置");

        Intent intent = getIntent();
        mid = intent.getStringExtra("mid");
        inhosRecId = intent.getStringExtra("inhosRecId");
        inhosTime = intent.getStringExtra("inhosTime");

        // When the user deletes the last event, the reminder section is hidden; INVISIBLE keeps
        // its space in the layout.
        adapter = new RemindAdapter(remindList, list, new RemindAdapter.OnRemindDeleteListener() {
            @Override
            public void onRemoved(List<EventsBean> list) {
                if (list.isEmpty()) {
                    remindSettingLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        adapter.setDeleteVisible(true);
        remindList.setAdapter(adapter);

        ButtonStyleUtils.setThemeButton(this, leftButton, "出院");

    }

    @Event(R.id.layout_time_private)
    private void chooseTime(View v) {
        // The date already shown, empty on first use, is handed to the dialog together with the
        // listener.
        String timeStr = timeText.getText().toString();
        CalendarDialog dialog = new CalendarDialog(DischargeSettingActivity.this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String dateStr, int flag) {
                // Flag 1 is treated as a date after today and rejected with a prompt, and the date
                // already shown stays unchanged.
                if (flag == 1) {
                    ToastUtils.toast(DischargeSettingActivity.this, "出院时间不能大于当前时间");
                    return;
                }
                // Both strings are read as yyyy-MM-dd. Because before is strict, a discharge on
                // the admission day itself is accepted.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date date1 = f.parse(inhosTime);
                    Date date2 = f.parse(dateStr);
                    if (date2.before(date1)) {
                        ToastUtils.toast(DischargeSettingActivity.this, "出院时间不能小于入院时间");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeText.setText(dateStr);

            }
        }, timeStr);
        dialog.show();
    }

    @Event(R.id.layout_send_notice)
    private void sendNotice(View v) {
        // Opens the notice sender for the same record with comFlag 2 and does not wait for a
        // result.
        Intent in = new Intent(DischargeSettingActivity.this, SendNoticeActivity.class);
        in.putExtra("mid", mid);
        in.putExtra("inhosRecId", inhosRecId);
        in.putExtra("comFlag", 2);
        CommonUtils.startActivity(DischargeSettingActivity.this, in);
        DateUtils2.playBackTransition(DischargeSettingActivity.this);
    }

    @Event(R.id.ll_addremind_dischargesetting)
    private void addRemind(View v) {
        //表示从出院提醒过来的
        Intent intent = new Intent(DischargeSettingActivity.this, HospitalRemindActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("comFlag", 2);
        // Request code 100 ties the returned plan to the handler in onActivityResult.
        CommonUtils.startActivityForResult(DischargeSettingActivity.this, intent, 100);
        DateUtils2.playBackTransition(DischargeSettingActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                // The returned plan replaces the old contents rather than adding to them, so a
                // second plan overwrites the first. The section is shown again even if it was
                // hidden after all events were deleted.
                remindBean = (RemindDetailBean.RemindBean) data.getSerializableExtra("remindBean");
                remindSettingLayout.setVisibility(View.VISIBLE);
                nameText.setText(remindBean.getRemindTitle());
                list.clear();
                list.addAll(remindBean.getEvents());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Event(R.id.btn_tl)
    private void outHos(View view) {
        String timeStr = timeText.getText().toString();
        // Only presence is checked here, since the date range was already enforced when the date
        // was picked.
        if ("".equals(timeStr)) {
            ToastUtils.toast(DischargeSettingActivity.this, "请选择出院时间");
            return;
        }
        submitDischarge();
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
     * 类描述：提交出院数据
     */
    private void submitDischarge() {
        RallefenParams entity = new RallefenParams(
                ApiUrls.Endpoints.saveOuthosInfoUrl, new RallefenParamsBuilder(this));
        entity.addStr("docId", HmApplication.getUserInfo().getDocId());
        entity.addStr("mid", mid);
        entity.addStr("outTime", timeText.getText().toString());
        entity.addStr("inhosRecId", inhosRecId);
        // Reminder fields are sent only while a plan exists and still has events. Deleting every
        // event drops the plan from the request even though remindBean is still set.
        if (remindBean != null && !list.isEmpty()) {
            entity.addStr("remindTitle", remindBean.getRemindTitle());
            entity.addStr("remindModeId", remindBean.getRemindModeId());
            // Each event becomes a set of indexed keys; for example, two events give
            // events[0].remindTime through events[1].remindComment. The numeric remindTime and
            // timeUnit are sent as text, such as "3".
            for (int i = 0; i < list.size(); i++) {
                EventsBean event = (EventsBean) list.get(i);
                entity.addStr("events[" + i + "].remindTime", event.getRemindTime() + "");
                entity.addStr("events[" + i + "].timeUnit", event.getTimeUnit() + "");
                entity.addStr("events[" + i + "].remindTypeId", event.getRemindTypeId());
                entity.addStr("events[" + i + "].remindComment", event.getRemindComment());
            }
        }
        RequestUtils.sendPost(this, entity, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                // The loading indicator is shown when the request starts and dismissed in both
                // onSuccessed and finished.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase json) {
                dismissLoading();
                if (json.status) {
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(DischargeSettingActivity.this);
                } else {
                    ToastUtils.toast(DischargeSettingActivity.this, json.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


}
