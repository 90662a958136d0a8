/*
 * Lists rows from the notice-history query one page at a time. The query is narrowed by status,
 * time type, send time and keyword, which filter stores in fields. Each call to filter resets to
 * page 1 and posts the query at once. NoticeHistoryRequestListener hands each response to the base
 * class. Tapping a row opens NoticeHisDetailActivity with the row's inhosRecId and the comFlag
 * value set through setComFlag.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.NoticeHisDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.NoticeHisAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeHistoryFragment extends BaseRecyclerFragment<NoticeHisListBean> implements BaseRecyclerAdapter.OnItemClickListener {
    private NoticeHisAdapter adapter;
    /**
     * All four fields stay null until filter is first called, and request sends whatever they hold
     * at that moment.
     */
    private String inhosStatus, timeType, sendTime, keyword;
    /**
     * This value is only forwarded to the detail screen. onItemClick reads it at tap time, so set
     * it before the user taps a row.
     */
    private int comFlag;

    public void setComFlag(int comFlag) {
        this.comFlag = comFlag;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRv, List data) {
        // The adapter is kept in a field because onItemClick reads rows from it. This screen
        // passes true as the adapter's last flag, while RemindHistoryFragment passes false.
        adapter = new NoticeHisAdapter(mRv, (ArrayList) data, mContext, true);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNoticeHistoryUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("keyword", keyword);
        params.addStr("inhosStatus", inhosStatus);
        params.addStr("timeType", timeType);
        params.addStr("sendTime", sendTime);
        params.addStr("start", String.valueOf(page));
        // The base class's page value is sent as start, with a fixed limit of 15 rows.
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(getActivity(), params, new NoticeHistoryRequestListener(this));
    }

    @Override
    protected List<NoticeHisListBean.InhosesBean> parseItems(NoticeHisListBean data) {
        // Pulls the InhosesBean rows out of a response for the base class.
        return data.getInhoses();
    }

    /**
     * Stores the filters, resets page to 1 and requests at once. Unlike PatientSearchFragment,
     * it does not show the refresh indicator.
     */
    public void filter(String status, String time, String sendTime, String keyword) {
        page = 1;
        this.inhosStatus = status;
        this.timeType = time;
        this.sendTime = sendTime;
        this.keyword = keyword;
        request();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(mContext, NoticeHisDetailActivity.class);
        // position indexes the adapter's data list. The record id goes out as a String, built by
        // concatenating it with an empty string.
        intent.putExtra("inhosRecId", "" + ((NoticeHisListBean.InhosesBean) adapter.getDataList().get(position)).getInhosRecId());
        intent.putExtra("comFlag", comFlag);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(mActivity);
    }
}
