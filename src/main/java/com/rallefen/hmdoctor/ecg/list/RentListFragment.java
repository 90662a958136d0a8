/*
 * Lists ECG device lease records filtered by lease status, page by page. request() posts docId,
 * the page counter, a limit of 15 and the status as leaseStatus, and parseItems returns the lease
 * records. Tapping a record starts its detail screen for a result with request code 100, through
 * the host activity.
 */
package com.rallefen.hmdoctor.ecg.list;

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
import com.rallefen.hmdoctor.ecg.activity.RentDetailActivity;
import com.rallefen.hmdoctor.ecg.adapter.RentListAdapter;
import com.rallefen.hmdoctor.ecg.bean.RentListBean;
import com.rallefen.hmdoctor.ecg.bean.RentRecsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class RentListFragment extends BaseRecyclerFragment<RentListBean> {
    private String status;

    /**
     * status is held in a field and also in the arguments, so it can be restored after the
     * system recreates the fragment.
     */
    public static RentListFragment newInstance(String status) {
        RentListFragment fragment = new RentListFragment();
        fragment.status = status;
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, final List list) {
        // The list holds RentRecsBean items, the element type that RentListBean.getRentRecs()
        // supplies.
        final RentListAdapter adapter = new RentListAdapter(mRecyclerView, (ArrayList<RentRecsBean>) list, mContext);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, RentDetailActivity.class);
                // The detail screen must read the lease id under this exact key, "ext.leaseRecId".
                intent.putExtra("ext.leaseRecId", ((RentRecsBean) adapter.getDataList().get(position)).getLeaseRecId());
                CommonUtils.startActivityForResult(mActivity, intent, 100);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgRentRecsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", page + "");
        params.addStr("limit", 15 + "");
        // There is no onCreate override, so status is restored here instead. After recreation the
        // field is null on the first request and is read from the arguments, then kept for later
        // pages.
        if (status == null && getArguments() != null) {
            status = getArguments().getString("status");
        }
        params.addStr("leaseStatus", status);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<RentListBean>() {
            @Override
            public void onSuccess(RentListBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(RentListBean bean) {
        return bean.getRentRecs();
    }
}
