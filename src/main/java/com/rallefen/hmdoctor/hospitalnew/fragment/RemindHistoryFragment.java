/*
 * Lists rows from the remind-history query one page at a time. The query is narrowed by sex, time
 * type, outhosTime and keyword, which filter stores in fields. It uses the same NoticeHisAdapter
 * and NoticeHisListBean response as NoticeHistoryFragment, but passes false as the adapter's flag.
 * RemindHistoryRequestListener hands each response to the base class. Tapping a row opens
 * RemindHisDetailActivity with that row's inhosRecId.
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
import com.rallefen.hmdoctor.hospitalnew.activity.remind.RemindHisDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.NoticeHisAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RemindHistoryFragment extends BaseRecyclerFragment<NoticeHisListBean> implements BaseRecyclerAdapter.OnItemClickListener {
    private NoticeHisAdapter adapter;
    /**
     * All four fields stay null until filter is first called, and request sends whatever they hold
     * at that moment.
     */
    private String sex, timeType, outhosTime, keyword;

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRv, List data) {
        // The adapter is kept in a field because onItemClick reads rows from it.
        adapter = new NoticeHisAdapter(mRv, (ArrayList) data, mContext, false);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRemindHistoryUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("keyword", keyword);
        params.addStr("sex", sex);
        params.addStr("timeType", timeType);
        params.addStr("outhosTime", outhosTime);
        params.addStr("start", String.valueOf(page));
        // The base class's page value is sent as start, with a fixed limit of 15 rows.
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(getActivity(), params, new RemindHistoryRequestListener(this));
    }

    @Override
    protected List<NoticeHisListBean.InhosesBean> parseItems(NoticeHisListBean data) {
        // Pulls the InhosesBean rows out of a response for the base class.
        return data.getInhoses();
    }

    /**
     * Stores the filters, resets page to 1 and requests at once. No refresh indicator is shown.
     */
    public void filter(String sex, String timeType, String outhosTime, String keyword) {
        // Every new filter starts again from page 1 before the request is posted.
        page = 1;
        this.sex = sex;
        this.timeType = timeType;
        this.outhosTime = outhosTime;
        this.keyword = keyword;
        request();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(mContext, RemindHisDetailActivity.class);
        // Unlike NoticeHistoryFragment, this screen sends no comFlag extra. The detail screen gets
        // only the record id, as a String.
        intent.putExtra("inhosRecId", "" + ((NoticeHisListBean.InhosesBean) adapter.getDataList().get(position)).getInhosRecId());
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(mActivity);
    }
}
