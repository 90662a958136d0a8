/*
 * Shows one inpatient's notice history. onCreate reads inhosRecId and comFlag, connects the
 * adapter and its click listener to the list, and sends a single request. On success it fills the
 * patient header with photo, name cut to 4 characters by maxEms, age, sex and admission time, then
 * appends the returned notices and refreshes the adapter. Tapping an entry opens
 * NoticeDetailActivity in read-only sent mode for that notice.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.adapter.NoticeDetailAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisDetailBean;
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
 * 通知历史记录详情页
 */

@ContentView(R.layout.activity_noticehisdetail)
public class NoticeHisDetailActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;

    @ViewInject(R.id.img_face_doc)
    private RImageView faceImage;
    @ViewInject(R.id.tv_time_nhd)
    private TextView timeText;
    @ViewInject(R.id.tv_name_nhd)
    private TextView nameText;
    @ViewInject(R.id.tv_sex_nhd)
    private TextView sexText;
    @ViewInject(R.id.tv_age_nhd)
    private TextView ageText;
    @ViewInject(R.id.list_his_detail)
    private MRecyclerView historyList;

    /**
     * Backing list given to NoticeDetailAdapter in onCreate; request() adds to it and then
     * notifies the adapter.
     */
    private ArrayList list = new ArrayList();
    private NoticeDetailAdapter adapter;
    private String inhosRecId;
    private ImageLodUtil imageLoader;
    /**
     * Set by request(). onItemClick reads it and indexes its notices with the adapter's position,
     * which lines up because the list was filled from that same notices list.
     */
    private NoticeHisDetailBean.InhoseBean inhoseInfo;
    private int comFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarTitle.setText("须知历史");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        // Not used on this screen; it is only forwarded to the detail page.
        comFlag = getIntent().getIntExtra("comFlag", 0);

        adapter = new NoticeDetailAdapter(historyList, list, this);
        historyList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        imageLoader = new ImageLodUtil(this, 1);

        request();
    }

    /**
     * 请求
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryInHosNoticesUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<NoticeHisDetailBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(NoticeHisDetailBean data) {
                dismissLoading();
                if (data.status) {
                    inhoseInfo = data.getInhose();

                    imageLoader.loadImage(faceImage, inhoseInfo.getFileId());
                    nameText.setText(MyTextUtils.maxEms(inhoseInfo.getMemberName(), 4));
                    ageText.setText(inhoseInfo.getAgeStr());
                    sexText.setText(inhoseInfo.getSex());
                    timeText.setText("入院时间：" + inhoseInfo.getInhosTime());
                    // Appends without clearing; request() runs once from onCreate, so the list
                    // holds a single load.
                    list.addAll(inhoseInfo.getNotices());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(NoticeHisDetailActivity.this, data.errMsg);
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

    /**
     * 点击返回
     */
    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onItemClick(View v, int pos) {
        Intent intent = new Intent(this, NoticeDetailActivity.class);
        intent.putExtra("inhosRecId", inhoseInfo.getInhosRecId());
        // Appending "" turns both values into Strings, matching the getStringExtra reads in
        // NoticeDetailActivity. A non-null sendnoteRecId makes that page read-only.
        intent.putExtra("mid", inhoseInfo.getMid() + "");
        intent.putExtra("sendnoteRecId", inhoseInfo.getNotices().get(pos).getSendnoteRecId() + "");
        intent.putExtra("comFlag", comFlag);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }
}
