/*
 * Shows a paged list of doctors that match organisation, department and title filters. The base
 * fragment calls request() to post the query, and DocSearchCallback returns the response to the
 * base handling. parseItems takes the doctor items from that response, and createAdapter binds
 * them to rows. Tapping a row opens the doctor's detail screen. search() stores all three filters
 * and then calls the base refresh(), so filters take effect only through it.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.activity.DocDetailActivity;
import com.rallefen.hmdoctor.clinic.adapter.SearchDocAdapter;
import com.rallefen.hmdoctor.clinic.bean.SearchDocBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生-搜索结果列表
 */
public class DocSearchFragment extends BaseRecyclerFragment<SearchDocBean> {
    /**
     * The filters are set only by search() and stay null until it is first called.
     */
    private String deptId;
    private String orgId;
    private String titleId;

    public static DocSearchFragment newInstance() {
        return new DocSearchFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List listData) {
    	SearchDocAdapter adapter = new SearchDocAdapter(getActivity(), mRecyclerView, (ArrayList<SearchDocBean.DocItem>) listData);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, DocDetailActivity.class);
                // The tapped position indexes listData, which is the same list handed to the
                // adapter.
                intent.putExtra("docId", ((SearchDocBean.DocItem) listData.get(position)).getDoctorId());
                CommonUtils.startActivity(mContext, intent);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryFamousDoctorsUrl, new RallefenParamsBuilder(mContext));
        // The signed-in doctor's id is sent with every search.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // page comes from the base fragment and is sent as the start value, with a fixed page size
        // of 15.
        params.addStr("start", Integer.toString(page));
        params.addStr("limit", Integer.toString(15));
        // Each filter is sent as element 0 of an indexed array parameter, so a request carries at
        // most one value per filter.
        params.addStr("orgIds[0]", orgId);
        params.addStr("busdeptIds[0]", deptId);
        params.addStr("titleIds[0]", titleId);
        RequestUtils.sendPost(mContext, params, new DocSearchCallback(this));
    }

    @Override
    protected List parseItems(SearchDocBean result) {
        return result.getDatas();
    }

    /**
     * All three fields are assigned before refresh() so that the next request sees a consistent
     * set of filters.
     */
    public void search(String orgId, String deptId, String titleId) {
        this.orgId = orgId;
        this.deptId = deptId;
        this.titleId = titleId;
        refresh();
    }

}
