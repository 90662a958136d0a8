/*
 * Lets the user tick several of their own notices and send them in one go; the notices arrive as
 * the serialized "data" list from SendNoticeActivity. allNotices is the full list shown by
 * SendBatchAdapter, and list holds the ticked subset. Row taps and the check-all box both edit
 * that subset and keep the check-all box in step with it. The send button joins the ticked note
 * ids. Depending on comFlag, it then either opens ChooseSenderActivity or posts the ids to the
 * server and returns to SendNoticeActivity.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.adapter.SendBatchAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MineNoticeListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 批量发送
 */
@ContentView(R.layout.activity_sendbatch)
public class SendBatchActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(R.id.list_notice_batch)
    private MRecyclerView noticeListView;
    private SendBatchAdapter batchAdapter;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.ck_all_batch)
    private CheckBox checkAllBox;

    private int comFlag;
    private StringBuilder noteModeIds = new StringBuilder();
    private String inhosRecId;
    /**
     * Every notice passed in, in display order; the positions given to onItemClick index into it.
     */
    private ArrayList<MineNoticeListBean.MineNoticesBean> allNotices;
    private String mid;
    /**
     * The ticked notices, always taken from allNotices; onItemClick treats a size equal to
     * allNotices' size as everything being ticked.
     */
    private ArrayList<MineNoticeListBean.MineNoticesBean> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("批量发送");
        rightButton.setText("发送");
        rightButton.setVisibility(View.VISIBLE);
        comFlag = getIntent().getIntExtra("comFlag", 0);
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");
        list = new ArrayList<>();
        allNotices = (ArrayList<MineNoticeListBean.MineNoticesBean>) getIntent().getSerializableExtra("data");
        batchAdapter = new SendBatchAdapter(noticeListView, allNotices);
        noticeListView.setAdapter(batchAdapter);
        batchAdapter.setOnItemClickListener(this);
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state here, because a CheckBox toggles itself
                // before its click listener runs.
                if (checkAllBox.isChecked()) {
                    batchAdapter.setBatchChecked(true);
                    // The selection is rebuilt rather than patched, so no notice appears twice
                    // when check-all is tapped after some rows were ticked one by one.
                    list.clear();
                    list.addAll(allNotices);
                } else {
                    batchAdapter.setBatchChecked(false);
                    list.clear();
                }
                // Redraws the rows so their checkboxes show the adapter's new batch state.
                batchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Event(value = R.id.btn_titlebar_right)
    private void addNew(View view) {
        // Same join as SearchNoticeActivity.sendBatch: ticked ids 3 and 8 become "3,8", and with
        // nothing ticked the string is empty, so a toast asks the user to pick a notice.
        noteModeIds.setLength(0);
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                noteModeIds.append(list.get(i).getNoteModeId());
            } else {
                noteModeIds.append(list.get(i).getNoteModeId() + ",");
            }
        }
        if (noteModeIds.toString().isEmpty()) {
            ToastUtils.toast(this, "请选择须知");
            return;
        }
        // comFlag 1 opens ChooseSenderActivity with the joined ids; other values post them from
        // this screen.
        if (comFlag == 1) {
            Intent intent = new Intent(this, ChooseSenderActivity.class);
            intent.putExtra("noticeList", noteModeIds.toString());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        } else {
            sendNoticeRequest();
        }


    }

    private void sendNoticeRequest() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sendNoticesUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("noteModeIdStr", noteModeIds.toString());
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // The indicator is dismissed again in finished as well as in onSuccessed.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    Intent intent = new Intent(SendBatchActivity.this, SendNoticeActivity.class);
                    intent.putExtra("inhosRecId", inhosRecId);
                    // comFlag is sent as 1 here, whatever value this screen received.
                    intent.putExtra("comFlag", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(SendBatchActivity.this, intent);
                    DateUtils2.playBackTransition(SendBatchActivity.this);
                    ToastUtils.toast(SendBatchActivity.this,"发送成功");
                } else {
                    ToastUtils.toast(SendBatchActivity.this, data.errMsg);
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
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Event(value = R.id.ll_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The row's own checkbox is flipped by hand from its current state, and the matching bean
        // is added to or removed from list. Example: with 3 notices and rows 0 and 2 ticked,
        // tapping row 1 adds it, list reaches 3 and check-all becomes checked; tapping row 1 again
        // drops list to 2 and clears check-all.
        CheckBox checkBox=view.findViewById(R.id.ck_batch_item);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            list.remove(allNotices.get(position));
        }else {
            checkBox.setChecked(true);
            list.add(allNotices.get(position));
        }
        if (list.size()==allNotices.size()){
            checkAllBox.setChecked(true);
        }else {
            checkAllBox.setChecked(false);
        }

    }
}
