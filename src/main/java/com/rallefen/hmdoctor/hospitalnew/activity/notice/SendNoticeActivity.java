/*
 * Main notice screen for a patient record: it loads the doctor's own notices into a RecyclerView
 * and up to three department notices as inflated rows, then routes to the other notice screens.
 * mid, inhosRecId and comFlag come from the launching intent and are forwarded to each child
 * screen that needs them. loadNotices fetches both lists in one request. It runs once with a
 * loading indicator from onCreate and again silently from onRestart, so returning from a child
 * screen refreshes the data. SendBatchActivity and SearchNoticeActivity come back here with
 * FLAG_ACTIVITY_CLEAR_TOP after a successful send.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.adapter.SendNoticeAdapter;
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
 * 下达须知
 */
@ContentView(R.layout.activity_sendnotice)
public class SendNoticeActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(R.id.list_notice)
    private MRecyclerView noticeListView;
    private SendNoticeAdapter noticeAdapter;
    @ViewInject(R.id.layout_depart_notice)
    private LinearLayout deptNoticeLayout;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_mydepart)
    private TextView myDeptText;
    @ViewInject(R.id.tv_all_depart)
    private TextView allDeptText;
    @ViewInject(R.id.btn_tl)
    private Button btnSend;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.tv_send_batch)
    private TextView batchSendText;
    private int comFlag;
    private String inhosRecId;
    private String mid;


    /**
     * Backing list shared with noticeAdapter; each load clears and refills it in place so the
     * adapter keeps the same reference, and it is passed whole to SendBatchActivity.
     */
    private ArrayList<MineNoticeListBean.MineNoticesBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("须知管理");
        rightButton.setText("新建");
        rightButton.setVisibility(View.VISIBLE);
        myDeptText.setText(HmApplication.getUserInfo().getDeptName() + "须知库");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");
        noticeAdapter = new SendNoticeAdapter(noticeListView, list);
        noticeListView.setAdapter(noticeAdapter);
        noticeAdapter.setOnItemClickListener(this);
        ButtonStyleUtils.setThemeButton(this,btnSend,"发送历史");

        // true shows the loading indicator for this first load; onRestart passes false.
        loadNotices(true);
    }

    @Event(value = R.id.btn_titlebar_right)
    private void addNew(View view) {
        Intent intent = new Intent(this, NewNoticeActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("mid", mid);
        intent.putExtra("inhosRecId", inhosRecId);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }


    @Event(R.id.btn_search_sendnotice)
    private void search(View view) {
        // Only comFlag is forwarded, so SearchNoticeActivity receives no deptId and keeps its
        // batch-send button hidden.
        Intent intent = new Intent(this, SearchNoticeActivity.class);
        intent.putExtra("comFlag", comFlag);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.tv_send_batch)
    private void sendBatch(View view) {
        Intent intent = new Intent(this, SendBatchActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("mid", mid);
        intent.putExtra("inhosRecId", inhosRecId);
        // The ArrayList goes in as a Serializable extra, which SendBatchActivity reads back with
        // getSerializableExtra as its allNotices.
        intent.putExtra("data", list);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.tv_all_depart)
    private void allClick(View view) {
        // Opens the search screen in whole-library mode: all=1, plus the user's department id,
        // which also makes the batch-send button visible there, and the department name for its
        // title.
        Intent intent = new Intent(this, SearchNoticeActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("all", 1);
        intent.putExtra("deptId", HmApplication.getUserInfo().getDeptId());
        intent.putExtra("title", HmApplication.getUserInfo().getDeptName());
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.btn_tl)
    private void hisNotice(View view) {
        Intent intent = new Intent(this, NoticeHistoryActivity.class);
        intent.putExtra("comFlag", comFlag);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.layout_depart_notice)
    private void layoutDepart(View view) {
        Intent intent = new Intent(this, DepartListActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("mid", mid);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("comFlag", comFlag);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Posts the logged-in doctor's id and department id; one response carries both the personal
     * list and the department list, each with its count.
     */
    private void loadNotices(boolean show) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNoticesUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("deptId", HmApplication.getUserInfo().getDeptId());
        RequestUtils.sendPost(this, params, new MRequestListener<MineNoticeListBean>(this) {
            @Override
            public void onStart() {
                if (show)
                    showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(MineNoticeListBean data) {
                dismissLoading();
                if (data.status) {
                    // Batch sending needs at least two of the doctor's own notices, so a mine
                    // count of 0 or 1 hides the link.
                    if (data.getMineCount() < 2) {
                        batchSendText.setVisibility(View.GONE);
                    } else {
                        batchSendText.setVisibility(View.VISIBLE);
                    }
                    // The department preview shows at most three rows, so the "all" link appears
                    // only with four or more notices, that is, when some are left out.
                    if (data.getDeptCount() < 4) {
                        allDeptText.setVisibility(View.GONE);
                    } else {
                        allDeptText.setVisibility(View.VISIBLE);
                    }
                    list.clear();
                    list.addAll(data.getMineNotices());
                    noticeAdapter.notifyDataSetChanged();
                    // Old rows are removed first, so a reload from onRestart does not add a second
                    // set below the first.
                    deptNoticeLayout.removeAllViews();
                    // Clamps the row count to three: a department count of 5 gives 3 rows, and a
                    // count of 2 gives 2.
                    int constNum = data.getDeptCount() > 3 ? 3 : data.getDeptCount();
                    for (int i = 0; i < constNum; i++) {
                        View view = LayoutInflater.from(SendNoticeActivity.this).inflate(R.layout.view_sendnotice_item, null);
                        deptNoticeLayout.addView(view);
                        ((TextView) view.findViewById(R.id.tv_name_notice)).setText(data.getDeptNotices().get(i).getMainTitle());
                        // The anonymous listener needs a final copy of the index; the note id is
                        // read from the response when the row is clicked.
                        int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SendNoticeActivity.this, NoticeDetailActivity.class);
                                intent.putExtra("mid", mid);
                                intent.putExtra("inhosRecId", inhosRecId);
                                intent.putExtra("comFlag", comFlag);
                                intent.putExtra("noteModeId", data.getDeptNotices().get(finalI).getNoteModeId() + "");
                                CommonUtils.startActivity(SendNoticeActivity.this, intent);
                                DateUtils2.playBackTransition(SendNoticeActivity.this);
                            }
                        });
                    }

                } else {
                    ToastUtils.toast(SendNoticeActivity.this, data.errMsg);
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
        // Personal notices open NoticeDetailActivity with request code 100, passing the note id as
        // a string.
        Intent intent = new Intent(this, NoticeDetailActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("noteModeId", list.get(position).getNoteModeId() + "");
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadNotices(false);
    }
}
