/*
 * Shows the current doctor's bills for one ward-round record as a paged list, with RoomBillAdapter
 * drawing the rows. request() posts the doctor id, the record id and the page to the bill-list
 * endpoint, and parseItems gives the response's records back to the base class. An OK result for
 * request code 100 calls refresh().
 */
package com.rallefen.hmdoctor.remoteroom.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.bean.BillListBean;
import com.rallefen.hmdoctor.remoteroom.adapter.RoomBillAdapter;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class BillListFragment extends BaseRecyclerFragment<BillListBean> {

    private String recId;

    /**
     * The record id goes both into the field and into the arguments bundle, because a fragment
     * that Android recreates comes back without its field values but keeps its arguments;
     * request() reads it back from there.
     */
    public static BillListFragment newInstance(String recId) {
        BillListFragment fragment = new BillListFragment();
        fragment.recId = recId;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List itms) {
        return new RoomBillAdapter(recyclerView, (ArrayList) itms,this);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBillListUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("id", String.valueOf(HmApplication.getUserInfo().getDocId()));
        // The filters are fixed strings: pay status 0 and service type 15. Service type 15 is the
        // same value the ward-round screen sends when it opens payment and when it joins a video
        // call.
        params.addStr("payStatusId", "0");
        params.addStr("serviceTypeId","15");
        // The field is null after the system recreates the fragment, so the id is read back from
        // the arguments before it is sent.
        if (recId == null && getArguments() != null) {
            recId = getArguments().getString("recId");
        }
        params.addStr("relationId",recId);
        // page comes from the base class, so with limit 15 each call asks for one page of at most
        // 15 bills.
        params.addStr("start",String.valueOf(page));
        params.addStr("limit","15");
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<BillListBean>() {
            @Override
            public void onSuccess(BillListBean res) {
                super.onSuccess(res);
            }
        });
    }

    @Override
    protected List parseItems(BillListBean billListBean) {
        return billListBean.getRecords();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100 reloads the list; any other result is left to the
        // superclass.
        if (requestCode == 100 && mActivity.RESULT_OK == resultCode) {
            refresh();
        }
    }
}
