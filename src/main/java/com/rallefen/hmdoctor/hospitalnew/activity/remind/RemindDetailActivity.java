/*
 * Shows one reminder template's events and lets the doctor favorite, unfavorite, delete, edit or
 * apply it. onCreate calls initView to read the intent extras, binds the shared list to the
 * adapter, then calls request(). Each successful query refills list and sets remindBean,
 * remindTitle and state, and state picks the left button's label and its action. Editing hands the
 * events and state to EditRemindActivity under request code 100, and RESULT_OK reloads without the
 * loading overlay. The right button either posts the events as post-discharge settings when
 * comDetail is 1, or returns remindBean to the caller as the activity result.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.RemindAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 出院提醒界面
 */
@ContentView(R.layout.activity_reminddetail)
public class RemindDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.list_remind_detail)
    private MRecyclerView remindList;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleView;

    private RemindAdapter remindAdapter;
    /**
     * The adapter keeps this exact list instance, so every refresh clears and refills it in place;
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<EventsBean> list = new ArrayList<>();
    private String titleName;
    /**
     * Read from the intent with a default of 0; 1 hides the right button and gives the left button
     * the red background.
     */
    private int comFlag;
    /**
     * Default 0; 1 makes the right button submit to the server instead of returning remindBean to
     * the caller.
     */
    private int comDetail;
    private String remindModeId;
    private String mid;
    private String pid;
    /*出院单id*/
    private String inhosRecId;
    /**
     * Holds 0 until the first query succeeds, and the left-button switch has no case for 0, so
     * that click does nothing before then. After that it is 1 (favorite), 2 (delete after
     * confirmation) or 3 (cancel favorite), and the favorite calls change it locally without
     * reloading.
     */
    private int state;
    /**
     * True only for the first load; once set false after an edit it is never reset, so later
     * reloads stay quiet.
     */
    private boolean showOverlay = true;
    /**
     * Null until a query succeeds; the right button returns whatever value it holds at click time.
     */
    private RemindDetailBean.RemindBean remindBean;
    private String remindTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // Built after initView so the view fields are bound, and before request() so the response
        // has an adapter to notify.
        remindAdapter = new RemindAdapter(remindList, list);
        remindList.setAdapter(remindAdapter);

        request();
    }

    private void initView() {
        ButtonStyleUtils.setGrayButton(this, leftButton, "删除");
        ButtonStyleUtils.setRedButton(this, rightButton, "使用");

        // Missing string extras come back as null and missing int extras as 0, so an intent
        // without comFlag takes the else branch below.
        titleName = getIntent().getStringExtra("titleName");
        remindModeId = getIntent().getStringExtra("remindModeId");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        comDetail = getIntent().getIntExtra("comDetail", 0);
        mid = getIntent().getStringExtra("mid");
        pid = getIntent().getStringExtra("pid");
        inhosRecId = getIntent().getStringExtra("inhosRecId");

        titleView.setText(titleName);
        rightTitleView.setText("编辑");
        rightTitleView.setVisibility(View.VISIBLE);
        if (comFlag == 1) {
            leftButton.setBackgroundResource(R.drawable.bg_btnred_selector);
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.btn_titlebar_right)
    private void edit(View v) {
        Intent intent = new Intent(this, EditRemindActivity.class);
        intent.putExtra("remindTitle", remindTitle);
        intent.putExtra("remindModeId", remindModeId);
        // Sends the list currently on screen, which reflects the last successful query.
        intent.putExtra("data", list);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("comDetail", comDetail);
        intent.putExtra("state", state);
        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);
        intent.putExtra("inhosRecId", inhosRecId);
        // The code 100 here is what onActivityResult matches to trigger a reload.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // Clearing the flag before request() means its onStart skips
                    // showLoadingIfHidden for this refresh.
                    showOverlay = false;
                    request();
                }
                break;
        }
    }

    @Event(R.id.btn_left)
    private void leftClick(View v) {
        switch (state) {
            case 1:
                collectRemind();
                break;
            case 2:
                // Deletion only runs from OK, and the dialog is dismissed in both paths;
                // cancelling sends no request.
                HintDialog2 dialog2 = new HintDialog2(this) {
                    @Override
                    public void onOkClicked() {
                        deleteRemind();
                        dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog2.setMessage("确认删除？");
                dialog2.show();
                break;
            case 3:
                cancelCollectRemind();
                break;
        }
    }

    @Event(R.id.btn_right)
    private void rightClick(View v) {
        if (comDetail == 1) {
            submitRemindSettings();
        } else {
            Intent intent = new Intent();
            // In this mode nothing is sent to the server; the caller receives the bean and decides
            // what to do with it.
            intent.putExtra("remindBean", remindBean);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /*查询提醒详情*/
    private void request() {
        // Every request in this activity sends the logged-in doctor's docId plus remindModeId;
        // this one returns the template with its events.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRemindInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("remindModeId", remindModeId);
        RequestUtils.sendPost(this, params, new MRequestListener <RemindDetailBean>(this) {
            @Override
            public void onStart() {
                if (showOverlay) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onSuccessed(RemindDetailBean data) {
                dismissLoading();
                // A false status leaves list, state and the button label as they were and shows
                // the server message.
                if (data.status) {
                    remindBean = data.getRemind();
                    remindTitle = data.getRemind().getRemindTitle();
                    // Clear, then addAll, then notify, so the adapter never reports the old rows
                    // with the new data.
                    list.clear();
                    list.addAll(data.getRemind().getEvents());
                    remindAdapter.notifyDataSetChanged();
                    // The switch that follows keeps the label in step with state; a value outside
                    // 1 to 3 leaves the previous label.
                    state = data.getRemind().getRemindType();
                    switch (state) {
                        case 1:
                            leftButton.setText("收藏");
                            break;
                        case 2:
                            leftButton.setText("删除");
                            break;
                        case 3:
                            leftButton.setText("取消收藏");
                            break;
                    }
                } else {
                    ToastUtils.toast(RemindDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /*提醒收藏*/
    private void collectRemind() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.collectRemindUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("remindModeId", remindModeId);
        RequestUtils.sendPost(this, params, new MRequestListener <ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    // Set to 3 so the next left click cancels the favorite, matching the new label
                    // without a reload.
                    state = 3;
                    leftButton.setText("取消收藏");
                    ToastUtils.toast(RemindDetailActivity.this, "收藏成功");
                } else {
                    ToastUtils.toast(RemindDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /*取消收藏*/
    private void cancelCollectRemind() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelRemindUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("remindModeId", remindModeId);
        RequestUtils.sendPost(this, params, new MRequestListener <ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    // Back to 1 so the next left click favorites again.
                    state = 1;
                    leftButton.setText("收藏");
                    ToastUtils.toast(RemindDetailActivity.this, "取消收藏成功");
                } else {
                    ToastUtils.toast(RemindDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /*删除出院提醒*/
    private void deleteRemind() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteRemindUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("remindModeId", remindModeId);
        RequestUtils.sendPost(this, params, new MRequestListener <ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    ToastUtils.toast(RemindDetailActivity.this, "删除成功");
                    // After a successful delete the screen closes, since the template it shows no
                    // longer exists.
                    finish();
                    DateUtils2.playForwardTransition(RemindDetailActivity.this);
                } else {
                    ToastUtils.toast(RemindDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /*保存院后提醒设置*/
    private void submitRemindSettings() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveOuthosInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("remindModeId", remindModeId);
        // The title comes from the title bar, which holds the titleName intent extra, not
        // remindTitle from the server.
        params.addStr("remindTitle", titleView.getText().toString());
        // Events are flattened into indexed form fields; with two events this sends
        // events[0].remindTime, events[0].timeUnit, and so on through events[1].remindComment.
        for (int i = 0; i < list.size(); i++) {
            EventsBean eventsBean = list.get(i);
            // Prefixing with an empty string turns the value into text for addStr.
            params.addStr("events[" + i + "].remindTime", "" + eventsBean.getRemindTime());
            params.addStr("events[" + i + "].timeUnit", "" + eventsBean.getTimeUnit());
            params.addStr("events[" + i + "].remindTypeId", eventsBean.getRemindTypeId());
            params.addStr("events[" + i + "].remindComment", eventsBean.getRemindComment());
        }
        RequestUtils.sendPost(this, params, new MRequestListener <ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    ToastUtils.toast(RemindDetailActivity.this, "院后提醒设置成功");
                    Intent intent = new Intent(RemindDetailActivity.this, HospitalDetailActivity.class);
                    intent.putExtra("mid", mid);
                    intent.putExtra("pid", pid);
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an
                    // existing HospitalDetailActivity in the task, this one included, and deliver
                    // the intent to it with mid and pid.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(RemindDetailActivity.this, intent);
                    DateUtils2.playBackTransition(RemindDetailActivity.this);
                } else {
                    ToastUtils.toast(RemindDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

}
