/*
 * Lists rehabilitation guidance records for one tab and opens the detail screen for a tapped item.
 * newInstance keeps tabFlag and defaultGuidStatus in both fields and arguments, and onCreate
 * restores them from the arguments. request builds a paged POST from the current filters and
 * keyword, parseItems hands the response's recoGuids to the base class, and setFilters replaces
 * every filter at once before calling refresh.
 */
package com.rallefen.hmdoctor.recover.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.recover.adapter.RehabReportAdapter;
import com.rallefen.hmdoctor.recover.bean.QueryDocRecoRegistsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复通知单 列表页面（通用）
 */
public class RehabilitationListFragment extends BaseRecyclerFragment<QueryDocRecoRegistsBean> {
    /**
     * Each filter is optional; a null filter or a null id leaves its parameter out of the request.
     */
    private SearchItem timeFilter; //时间筛选
    private SearchItem sexFilter; //性别筛选
    private SearchItem serviceTypeFilter; //服务类型筛选
    private SearchItem guidStatusFilter; //指导状态筛选
    private SearchItem inhosStatusFilter; //住院状态筛选

    private String keyword; // 搜索关键字

    private String tabFlag;//1：转诊；2：出院；3：门诊
    /**
     * Sent as guidStatus whenever no status filter with an id is set.
     */
    private String defaultGuidStatus; //默认指导状态

    public static RehabilitationListFragment newInstance(String tabFlag, String defaultGuidStatus) {
        RehabilitationListFragment fragment = new RehabilitationListFragment();
        fragment.tabFlag = tabFlag;
        fragment.defaultGuidStatus = defaultGuidStatus;
        Bundle args = new Bundle();
        args.putString("tabFlag", tabFlag);
        args.putString("defaultGuidStatus", defaultGuidStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are restored from the arguments before super.onCreate, so they are already
        // set when the base class's onCreate runs.
        Bundle args = getArguments();
        if (args != null) {
            tabFlag = args.getString("tabFlag");
            defaultGuidStatus = args.getString("defaultGuidStatus");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List data) {
        RehabReportAdapter adapter = new RehabReportAdapter(this, recyclerView, (ArrayList) data, tabFlag);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The tapped bean is read from the adapter's current data and its guidRecId is
                // sent as a string, with tabFlag, under request code 200.
                QueryDocRecoRegistsBean.RecoGuidsBean bean = (QueryDocRecoRegistsBean.RecoGuidsBean) adapter.getData().get(pos);
                Intent intent = new Intent(getActivity(), RehabilitationReportDetailActivity.class);
                intent.putExtra("tabFlag", tabFlag);
                intent.putExtra("guidRecId", bean.getGuidRecId() + "");
                CommonUtils.startActivityForResult(getActivity(), intent, 200);
                DateUtils2.enterAnimation(getActivity());
            }
        });
        return adapter;
    }

    /**
     * 请求数据
     */
    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocRecoRegistsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // The base class's page counter is sent as start, with a fixed page size of 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        //网络请求参数
        if (guidStatusFilter != null && guidStatusFilter.getId() != null) {
            params.addStr("guidStatus", guidStatusFilter.getId());
        } else {
            params.addStr("guidStatus", defaultGuidStatus);
        }
        if (inhosStatusFilter != null && inhosStatusFilter.getId() != null) {
            params.addStr("inhosStatus", inhosStatusFilter.getId());
        }
        if (timeFilter != null && timeFilter.getId() != null) {
            params.addStr("timeType", timeFilter.getId());
        }
        // For the custom range (timeFilter id "4"), index 3 sends only startTime from getName, 4
        // only endTime from getNextTime, and 5 both; with id "4" and index 4, only endTime is
        // added.
        if (timeFilter != null && "4".equals(timeFilter.getId()) && (timeFilter.getIndex() == 3 || timeFilter.getIndex() == 5)) {
            params.addStr("startTime", timeFilter.getName());
        }
        if (timeFilter != null && "4".equals(timeFilter.getId()) && (timeFilter.getIndex() == 4 || timeFilter.getIndex() == 5)) {
            params.addStr("endTime", timeFilter.getNextTime());
        }
        if (sexFilter != null && sexFilter.getId() != null) {
            params.addStr("sex", sexFilter.getId());
        }
        if (serviceTypeFilter != null && serviceTypeFilter.getId() != null) {
            params.addStr("inhosServicetypeId", serviceTypeFilter.getId());
        }
        // keyword and tabFlag are always added, and keyword stays null until setFilters is first
        // called.
        params.addStr("keyword", keyword);
        params.addStr("tabFlag", tabFlag);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<QueryDocRecoRegistsBean>() {
            @Override
            public void onSuccess(QueryDocRecoRegistsBean t) {
                super.onSuccess(t);
            }
        });
    }

    @Override
    protected List parseItems(QueryDocRecoRegistsBean t) {
        return t.getRecoGuids();
    }

    /**
     * 筛选条件变化时执行刷新列表
     */
    public void setFilters(SearchItem timeFilter, SearchItem guidStatusFilter, SearchItem inhosStatusFilter,
                           SearchItem sexFilter, SearchItem serviceTypeFilter, String keyword) {
        // Every argument replaces the stored value, so passing null clears that filter, and a null
        // status filter falls back to defaultGuidStatus on the next request.
        this.timeFilter = timeFilter;
        this.guidStatusFilter = guidStatusFilter;
        this.inhosStatusFilter = inhosStatusFilter;
        this.sexFilter = sexFilter;
        this.serviceTypeFilter = serviceTypeFilter;
        this.keyword = keyword;
        refresh();
    }

}
