/*
 * Builds a list of post-discharge reminders and then saves it as a template or applies it. The
 * user picks a time offset in DateChoiceDialog and an event type in ChoiceDialog, and can edit the
 * content; addRemindItem turns that pending entry into a row in layoutAdd and an EventsBean in
 * list. The left button posts the title and list to the template endpoint and keeps the returned
 * remindModeId. The right button either posts the plan for one inpatient record (comDetail == 1)
 * or returns it to the caller as an activity result. The pending fields are filled by the dialogs
 * and cleared after each add, and the rows and list entries must stay in the same order.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.hmdoctor.hospitalnew.dialog.ChoiceDialog;
import com.rallefen.hmdoctor.hospitalnew.dialog.DateChoiceDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_newremind)
public class NewRemindActivity extends PermissionBaseActivity {

    @ViewInject(R.id.et_title_remind)
    private EditText etTitleRemind;
    @ViewInject(R.id.et_remind)
    private EditText etRemind;

    /**
     * When 1, sendRemind posts the plan for the inpatient record; any other value, including the
     * default 0, hands the plan back to the caller.
     */
    private int comDetail;
    private BasicDataDao dataDao;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.layout_add)
    private LinearLayout layoutAdd;
    @ViewInject(R.id.layout_edit)
    private LinearLayout layoutEdit;
    @ViewInject(R.id.tv_time_nm)
    private TextView tvTimeNm;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitlebarTitle;
    /**
     * 1 hides the "use" button and closes the screen after the first template save; 2 makes the
     * saved dialog non-cancelable.
     */
    private int comFlag;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView btnTitlebarRight;
    private String inhosRecId;
    /**
     * Holds one EventsBean per row in layoutAdd, in the same order; the delete listeners in
     * addRemindItem rely on that match.
     */
    private List<EventsBean>list;
    @ViewInject(R.id.tv_event_nm)
    private TextView tvEventNm;
    private String mid;
    private String pid;
    private String remindTypeId;
    /**
     * Holds the numeric time offset returned by DateChoiceDialog, not a list index; it is reset to
     * 0 after each add.
     */
    private int position;
    /**
     * Stays null until a template save succeeds, and that null decides both whether useRemind asks
     * to save first and which success message request shows.
     */
    private String remindModeId;
    private int timeUnit;
    private String timeUnitName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitlebarTitle.setText("新建院后提醒");
        btnTitlebarRight.setText("添加");
        btnTitlebarRight.setVisibility(View.VISIBLE);
        // Missing extras become 0 for the int flags and null for the string ids.
        comFlag = getIntent().getIntExtra("comFlag", 0);
        comDetail = getIntent().getIntExtra("comDetail", 0);
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");
        pid = getIntent().getStringExtra("pid");
        // With comFlag 1 only the save button remains, so this screen can only create templates.
        if (comFlag == 1){
            btnRight.setVisibility(View.GONE);
            btnLeft.setBackgroundColor(getResources().getColor(R.color.btn_red));
        }else {
            btnRight.setVisibility(View.VISIBLE);
        }
        dataDao = new BasicDataDao(this);
        list = new ArrayList<>();
        ButtonStyleUtils.setThemeHollowButton(this,btnLeft,"存为模板");
        ButtonStyleUtils.setThemeButton(this,btnRight,"使用");
    }

    @Event(R.id.rl_time)
    private void chooseTime(View view){
        // The current offset and unit are passed in, so reopening the dialog starts from the
        // previous choice.
        new DateChoiceDialog(this,position,timeUnit) {
            @Override
            public void onDateSelected(int time, String unit,int timeUnit) {
                // Only the first character of the unit name is shown and kept, so the unit string
                // must not be empty.
                tvTimeNm.setText(time+unit.substring(0,1));
                NewRemindActivity.this.timeUnitName = unit.substring(0,1);
                NewRemindActivity.this.position = time;
                NewRemindActivity.this.timeUnit = timeUnit;
            }
        }.show();
    }

    @Event(R.id.rl_event)
    private void setEvent(View view){
        ChoiceDialog choiceDialog = new ChoiceDialog(this, new ChoiceDialog.OnChoiceSelectedListener() {
            @Override
            public void onItemSelected(String text, String id, String data) {
                // The third callback argument is treated as the remind type id and used to look up
                // default content, which replaces whatever was typed.
                remindTypeId = data;
                etRemind.setText(dataDao.getRemindContent(data));
                tvEventNm.setText(id);
                // The edit area appears only once an event is chosen, and addRemindItem hides it
                // again.
                layoutEdit.setVisibility(View.VISIBLE);
            }
        }, dataDao.getRemindTypeList());
        choiceDialog.selectItemById(remindTypeId);
        choiceDialog.show();
    }

    @Event(R.id.btn_titlebar_right)
    private void newRemind(View view){
        // The time and content checks compare without trimming, so whitespace-only content passes
        // here, unlike in saveModel and useRemind.
        if ("".equals(tvTimeNm.getText().toString())){
            ToastUtils.toast(this,"请选择时间");
            return;
        }
        if (tvEventNm.getText().toString().trim().equals("")){
            ToastUtils.toast(this,"请选择事件");
            return;
        }
        if ("".equals(etRemind.getText().toString())){
            ToastUtils.toast(this,"请输入提醒内容");
            return;
        }
        addRemindItem();
    }

    private void addRemindItem(){
        // Each call inflates a fresh row showing the pending time text and content.
        View view = LayoutInflater.from(this).inflate(R.layout.view_addremind_item,null);
        TextView tvTimeItem = (TextView) view.findViewById(R.id.tv_time_item);
        TextView tvContentItem = (TextView) view.findViewById(R.id.tv_content_item);
        tvTimeItem.setText("出院后"+tvTimeNm.getText().toString()+",向患者发送：");
        tvContentItem.setText(etRemind.getText().toString());
        // The row is added before the bean, so when the loop below runs, layoutAdd and list have
        // the same length.
        layoutAdd.addView(view);
        EventsBean bean = new EventsBean();
        bean.setRemindComment(etRemind.getText().toString());
        bean.setTimeUnit(timeUnit);
        bean.setTimeUnitName(timeUnitName);
        bean.setRemindTime(position);
        bean.setRemindTypeId(remindTypeId);
        list.add(bean);

        // Rebind every item's delete button to its view and the event at the same index
        for (int i = 0; i < layoutAdd.getChildCount(); i++) {
            final View childView = layoutAdd.getChildAt(i);
            ImageView imgDelete = (ImageView) childView.findViewById(R.id.img_delete);
            final EventsBean event = list.get(i);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutAdd.removeView(childView);
                    // Removing by object rather than by index keeps the right entry going after
                    // earlier deletions shift positions; List.remove(Object) drops the first
                    // element equal to event.
                    list.remove(event);
                }
            });
        }
        // Clearing the pending entry means a later save or use does not add the same entry twice;
        // timeUnitName is not cleared but is overwritten on the next date choice.
        position = 0;
        timeUnit = 0;
        remindTypeId = "";
        etRemind.setText("");
        tvTimeNm.setText("");
        tvEventNm.setText("");
        layoutEdit.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view){
        finish();
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_left)
    private void saveModel(View view){
        if ("".equals(etTitleRemind.getText().toString().trim())){
            ToastUtils.toast(this,"院后提醒名称未输入，请补充！");
            return;
        }
        // An empty list needs a complete pending entry, and only the first missing part is
        // reported.
        if (list.isEmpty()){
            if (tvTimeNm.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请选择时间");
                return;
            }else
            if (tvEventNm.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请选择事件");
                return;
            }else
            if (etRemind.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请输入提醒内容");
                return;
            }
        }
        // A complete pending entry that was never added is added now, so the request includes it.
        // For example, one saved row plus a filled-in entry sends two events.
        if (!tvTimeNm.getText().toString().trim().equals("")
                && !tvEventNm.getText().toString().trim().equals("")
                && !etRemind.getText().toString().trim().equals("")){
            addRemindItem();
        }
        // Both the first save and later saves go through request; remindModeId tells the server
        // which case it is.
        request();
    }

    @Event(R.id.btn_right)
    private void useRemind(View view){
        if ("".equals(etTitleRemind.getText().toString().trim())){
            ToastUtils.toast(this,"院后提醒名称未输入，请补充！");
            return;
        }
        if (list.isEmpty()){
            if (tvTimeNm.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请选择时间");
                return;
            }else
            if (tvEventNm.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请选择事件");
                return;
            }else
            if (etRemind.getText().toString().trim().equals("")){
                ToastUtils.toast(this,"请完善提醒设置");
                return;
            }
        }
        // As in saveModel, a complete pending entry is added as one more item, with its view in
        // layoutAdd.
        if (!tvTimeNm.getText().toString().trim().equals("")
                && !tvEventNm.getText().toString().trim().equals("")
                && !etRemind.getText().toString().trim().equals("")) {
            addRemindItem();
        }
        // Without a saved template, the dialog lets the user send anyway or save as a template
        // instead; the cancel path saves but does not send.
        if (remindModeId == null){
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    sendRemind();
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    request();
                    dismiss();
                }
            };
            dialog.setOkText("继续发送");
            dialog.setCancelText("存为模板");
            dialog.setMessage("编辑的内容未保存，是否需要存为模板？");
            dialog.show();
        }else {
            sendRemind();
        }
    }

    private void sendRemind(){
        // Only the inpatient flow contacts the server here, and the other flow ends this screen
        // with RESULT_OK.
        if (comDetail == 1){
            saveHospitalRemind();
        }else {
            RemindDetailBean.RemindBean bean = new RemindDetailBean.RemindBean();
            bean.setEvents(list);
            bean.setRemindTitle(etTitleRemind.getText().toString().trim());
            Intent intent = new Intent();
            // Putting the bean into an Intent extra requires RemindBean to be Serializable or
            // Parcelable.
            intent.putExtra("remindBean",bean);
            setResult(RESULT_OK,intent);
            finish();
            DateUtils2.playBackTransition(this);
        }
    }

    private void request(){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRemindUrl,new RallefenParamsBuilder(this));
        params.addStr("docId",HmApplication.getUserInfo().getDocId());
        // This is null on the first save; after a successful save the returned id is sent, so
        // later saves target the same template.
        params.addStr("remindModeId",remindModeId);
        params.addStr("remindTitle",etTitleRemind.getText().toString().trim());
        for (int i = 0; i < list.size(); i++) {
            // Keys follow the events[i].field pattern, one block per list entry; remindEventId is
            // null for locally added entries and set for entries the server returned.
            params.addStr("events["+i+"].remindEventId",list.get(i).getRemindEventId());
            params.addStr("events["+i+"].remindTime",list.get(i).getRemindTime()+"");
            params.addStr("events["+i+"].timeUnit",list.get(i).getTimeUnit()+"");
            params.addStr("events["+i+"].remindTypeId",list.get(i).getRemindTypeId());
            params.addStr("events["+i+"].remindComment",list.get(i).getRemindComment());
        }
        RequestUtils.sendPost(this,params,new MRequestListener<RemindDetailBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RemindDetailBean bean) {
                dismissLoading();
                if (bean.status){
                    // The check runs before remindModeId is assigned below, so only the first
                    // successful save shows the dialog.
                    if (remindModeId == null){
                        showSavedDialog();
                    }else {
                        ToastUtils.toast(NewRemindActivity.this,"保存成功");
                    }
                    // The list is replaced with the server's events, so the next save carries
                    // their remindEventIds.
                    list.clear();
                    list.addAll(bean.getRemind().getEvents());
                    remindModeId = bean.getRemind().getRemindModeId();
                }else {
                    ToastUtils.toast(NewRemindActivity.this,bean.errMsg);
                }
            }

            @Override
            public void finished() {
                // Loading is dismissed here as well as in onSuccessed.
                dismissLoading();
            }
        });
    }

    private void showSavedDialog(){
        HintDialog dialog = new HintDialog(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                // With comFlag 1 the screen closes after saving; otherwise it stays open and the
                // left button is relabelled for further saves.
                if (comFlag == 1){
                    finish();
                    DateUtils2.playBackTransition(NewRemindActivity.this);
                }else {
                    btnLeft.setText("保存修改");
                }
            }
        };
        dialog.setMessage("已经保存到我的院后提醒");
        // With comFlag 2 the dialog can only be closed with its OK button.
        if (comFlag == 2){
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void saveHospitalRemind(){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveOuthosInfoUrl,new RallefenParamsBuilder(this));
        params.addStr("docId",HmApplication.getUserInfo().getDocId());
        // mid and inhosRecId come from the launching Intent and are null if the caller did not
        // supply them.
        params.addStr("mid",mid);
        params.addStr("inhosRecId",inhosRecId);
        params.addStr("remindModeId",remindModeId);
        params.addStr("remindTitle",etTitleRemind.getText().toString().trim());
        // Unlike request, no remindEventId is sent; the events are keyed only by time, unit, type
        // and comment.
        for (int i = 0; i < list.size(); i++) {
            EventsBean bean = list.get(i);
            params.addStr("events["+i+"].remindTime",bean.getRemindTime()+"");
            params.addStr("events["+i+"].timeUnit",bean.getTimeUnit()+"");
            params.addStr("events["+i+"].remindTypeId",bean.getRemindTypeId());
            params.addStr("events["+i+"].remindComment",bean.getRemindComment());
        }
        RequestUtils.sendPost(this,params,new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if (bean.status){
                    ToastUtils.toast(NewRemindActivity.this,"院后提醒设置成功");
                    Intent intent = new Intent(NewRemindActivity.this,HospitalDetailActivity.class);
                    intent.putExtra("mid",mid);
                    intent.putExtra("pid",pid);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                    // HospitalDetailActivity, including this one, and brings it to the front with
                    // the mid and pid extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(NewRemindActivity.this,intent);
                    DateUtils2.playForwardTransition(NewRemindActivity.this);

                }else {
                    ToastUtils.toast(NewRemindActivity.this,bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
