/*
 * Shows the header of one discharge record and its sent-reminder events, with a title-bar action
 * to add another reminder. onCreate sets the titles, reads inhosRecId, binds the shared list to
 * the adapter and loads with the overlay shown. Each successful load stores sendremindRecId from
 * the response, and both the add action and the adapter use that value. A RESULT_OK from
 * AddRemindActivity under code 100 reloads the record without the overlay.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.adapter.RemindHistoryAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindHisBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提醒记录详情界面
 */
@ContentView(R.layout.activity_remindhisdetail)
public class RemindHisDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.list_his_detail)
    private MRecyclerView historyList;
    @ViewInject(R.id.img_face_doc)
    private RImageView faceImage;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_time_rhd)
    private TextView timeView;
    @ViewInject(R.id.tv_name_rhd)
    private TextView nameView;
    @ViewInject(R.id.tv_sex_rhd)
    private TextView sexView;
    @ViewInject(R.id.tv_age_rhd)
    private TextView ageView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleView;

    private ImageLodUtil imageLoader;
    /*出院单id*/
    private String inhosRecId;
    /**
     * Null until the first load succeeds, so pressing add before then passes null to
     * AddRemindActivity.
     */
    private String sendremindRecId;
    private RemindHistoryAdapter historyAdapter;
    /**
     * Shared with the adapter and refilled in place on each load.
     */
    private ArrayList list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("院后提醒");
        rightTitleView.setText("新增");
        rightTitleView.setVisibility(View.VISIBLE);

        imageLoader = new ImageLodUtil(this, 1);
        inhosRecId = getIntent().getStringExtra("inhosRecId");

        historyAdapter = new RemindHistoryAdapter(historyList, list, this);
        historyList.setAdapter(historyAdapter);

        // Only the first load shows the overlay; reloads after adding pass false.
        loadHistory(true);
    }

    @Event(R.id.btn_titlebar_right)
    private void addNew(View v) {
        Intent intent = new Intent(this, AddRemindActivity.class);
        // The add screen needs the id taken from the last load rather than inhosRecId.
        intent.putExtra("sendremindRecId", sendremindRecId);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // Any other result code leaves the list as it is.
                    loadHistory(false);
                }
                break;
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

    /*查询出院提醒记录详情*/
    private void loadHistory(final boolean showLoading) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutHosRemindsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        RequestUtils.sendPost(this, params, new MRequestListener <RemindHisBean>(this) {
            @Override
            public void onStart() {
                // The flag is captured as a final parameter because the listener runs later, after
                // loadHistory has returned.
                if (showLoading) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onSuccessed(RemindHisBean data) {
                dismissLoading();
                // On a false status the header and list keep their previous contents and the
                // server message is shown.
                if (data.status) {
                    RemindHisBean.InhoseBean inhoseBean = data.getInhose();
                    sendremindRecId = inhoseBean.getSendremindRecId();
                    imageLoader.loadImage(faceImage, inhoseBean.getFileId());
                    nameView.setText(MyTextUtils.maxEms(inhoseBean.getMemberName(), 4));
                    sexView.setText(inhoseBean.getSex());
                    ageView.setText(inhoseBean.getAgeStr());
                    // The discharge time is shown with a fixed label prefix.
                    timeView.setText("出院时间：" + inhoseBean.getOutTime());
                    list.clear();
                    list.addAll(inhoseBean.getEvents());
                    // The id is given to the adapter before notifyDataSetChanged so rebound rows
                    // already see the new value.
                    historyAdapter.setSendremindRecId(sendremindRecId);
                    historyAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(RemindHisDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
