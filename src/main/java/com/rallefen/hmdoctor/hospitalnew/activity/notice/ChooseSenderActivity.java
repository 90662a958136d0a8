/*
 * Lets the doctor pick one patient from grouped patient lists and sends that patient a notice. The
 * caller passes either a free-text title and content, or a string of template ids under
 * "noticeList". `request` fills the group list that the adapter shows. A child tap records the
 * group and child indexes and that patient's `inhosRecId`. The send button then posts either the
 * text or the template ids. On success both paths go to `SendNoticeActivity` with CLEAR_TOP and
 * `comFlag` 1, so the selection screens are cleared back to that activity.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.adapter.ChooseSenderAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MyPatientsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choosesender)
public class ChooseSenderActivity extends PermissionBaseActivity implements ExpandableListView.OnChildClickListener {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.list_sender)
    private ExpandableListView senderList;
    @ViewInject(R.id.btn_tl)
    private Button btnSend;

    private ChooseSenderAdapter senderAdapter;
    /**
     * Group list shared with the adapter through `setmList`; `onChildClick` reads patients from it
     * by position, so it must hold what the adapter displays.
     */
    private ArrayList<MyPatientsBean.GroupsBean> list = new ArrayList<MyPatientsBean.GroupsBean>();
    /**
     * `groupIndex` and `childIndex` are -1 until a patient is tapped; `onChildClick` always sets
     * them together, so `send` checks only `groupIndex`.
     */
    private int groupIndex = -1;
    private int childIndex = -1;
    /**
     * Set from the tapped patient, not from the launching intent; it is sent with either kind of
     * notice and passed on to `SendNoticeActivity`.
     */
    private String inhosRecId;
    /**
     * A non-null value selects the template path in `send`; a null value means the free-text path
     * is used.
     */
    private String noteModeIds;
    private String noticeTitle, noticeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("选择发送人");
        noticeTitle = getIntent().getStringExtra("noticeTitle");
        noticeContent = getIntent().getStringExtra("noticeContent");
        noteModeIds = getIntent().getStringExtra("noticeList");
        initView();
        senderList.setOnChildClickListener(this);

        ButtonStyleUtils.setThemeButton(this, btnSend, "发送");

        request();
    }

    private void initView() {
        // Passing null removes the default expand/collapse arrow from each group row.
        senderList.setGroupIndicator(null);
        senderAdapter = new ChooseSenderAdapter(this);
        senderList.setAdapter(senderAdapter);
        // The adapter gets the list reference before any data arrives; after loading, a notify is
        // enough to show the groups.
        senderAdapter.setmList(list);
    }

    private void request() {
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.queryGroupsAndPatientsUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, p, new MRequestListener<MyPatientsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(MyPatientsBean myPatientsBean) {
                dismissLoading();
                if (myPatientsBean.status) {
                    // Clear before addAll, so a repeated response replaces the groups instead of
                    // duplicating them.
                    list.clear();
                    list.addAll(myPatientsBean.getGroups());
                    senderAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(ChooseSenderActivity.this, myPatientsBean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_tl)
    private void send(View v) {
        // No patient has been tapped yet; both send paths would otherwise call `getChild` with -1
        // indexes.
        if (groupIndex == -1) {
            ToastUtils.toast(this, "请选择发送人");
            return;
        }
        // The template ids take precedence: the title and content extras are used only when no
        // "noticeList" extra was given.
        if (noteModeIds == null) {
            sendNoticeWithContent();
        } else {
            sendNoticeWithMode();
        }
    }

    /**
     * 不使用模板
     */
    private void sendNoticeWithContent() {
        // The patient is read back from the adapter using the saved indexes, and its `mid`
        // identifies the recipient.
        MyPatientsBean.GroupsBean.PatientsBean bean = (MyPatientsBean.GroupsBean.PatientsBean) senderAdapter.getChild(groupIndex, childIndex);
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.sendUnSaveNoticeUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        p.addStr("mid", bean.getMid() + "");
        p.addStr("inhosRecId", inhosRecId);
        // Dotted keys put the title and body under a nested notice object in the form parameters.
        p.addStr("notice.mainTitle", noticeTitle);
        p.addStr("notice.noteContent", noticeContent);
        RequestUtils.sendPost(this, p, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    Intent intent = new Intent(ChooseSenderActivity.this, SendNoticeActivity.class);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", 1);
                    // With CLEAR_TOP, if `SendNoticeActivity` is already in the back stack, every
                    // activity above it, this one included, is finished and that instance is
                    // reused.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(ChooseSenderActivity.this, intent);
                    // The same transition call is made whenever a screen is opened in these
                    // activities.
                    DateUtils2.playBackTransition(ChooseSenderActivity.this);
                    ToastUtils.toast(ChooseSenderActivity.this, "发送成功");
                } else {
                    ToastUtils.toast(ChooseSenderActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void sendNoticeWithMode() {
        // Same recipient lookup as the free-text path; this request sends template ids instead of
        // a title and body.
        MyPatientsBean.GroupsBean.PatientsBean bean = (MyPatientsBean.GroupsBean.PatientsBean) senderAdapter.getChild(groupIndex, childIndex);
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.sendNoticesUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        p.addStr("mid", bean.getMid() + "");
        p.addStr("inhosRecId", inhosRecId);
        // The ids string is forwarded exactly as it came from the "noticeList" extra.
        p.addStr("noteModeIdStr", noteModeIds);
        RequestUtils.sendPost(this, p, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    Intent intent = new Intent(ChooseSenderActivity.this, SendNoticeActivity.class);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(ChooseSenderActivity.this, intent);
                    DateUtils2.playBackTransition(ChooseSenderActivity.this);
                    ToastUtils.toast(ChooseSenderActivity.this, "发送成功");
                } else {
                    ToastUtils.toast(ChooseSenderActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Example: tapping the second patient of the first group gives `groupIndex` 0 and
        // `childIndex` 1, and `inhosRecId` is taken from `list.get(0).getPatients().get(1)`.
        groupIndex = groupPosition;
        childIndex = childPosition;
        inhosRecId = list.get(groupIndex).getPatients().get(childIndex).getInhosRecId();
        // The adapter's selection is updated and then fully redrawn, so it can apply the new
        // highlight.
        senderAdapter.setSelectedChild(childPosition);
        senderAdapter.setSelectedGroup(groupPosition);
        senderAdapter.notifyDataSetChanged();
        // Returning true marks the click as handled by this listener.
        return true;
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
}
