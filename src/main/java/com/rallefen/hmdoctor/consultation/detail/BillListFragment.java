/*
 * Shows a paged list of bills for the signed-in doctor, filtered by a pay status, relation id and
 * service type that are given when the fragment is created. BaseRecyclerFragment drives the flow.
 * It calls request() with its current page, and the listener passes the response bean back to it.
 * parseItems() takes the rows out of that bean, and createAdapter() wraps them in a
 * ConsultChargeAdapter that also receives this fragment.
 */
package com.rallefen.hmdoctor.consultation.detail;

import android.content.Intent;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.adapter.ConsultChargeAdapter;
import com.rallefen.hmdoctor.consultation.bean.BillListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class BillListFragment extends BaseRecyclerFragment<BillListBean> {

    private int payStatusId;
    private String relationId;
    private String serviceTypeId;

    /**
     * The filters are written straight into the fields rather than into an arguments Bundle, so
     * they live only as long as this instance.
     */
    public static BillListFragment newInstance(int payStatusId, String relationId, String serviceTypeId) {
        BillListFragment billListFragment = new BillListFragment();
        billListFragment.payStatusId = payStatusId;
        billListFragment.relationId = relationId;
        billListFragment.serviceTypeId = serviceTypeId;
        return billListFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base call, only request code 100 with RESULT_OK leads to refresh(); any other
        // result leaves the list as it is.
        if (requestCode == 100) {
            if (mActivity.RESULT_OK == resultCode) {
                refresh();
            }
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List items) {
        return new ConsultChargeAdapter(this, mRecyclerView, (ArrayList) items);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBillListUrl, new RallefenParamsBuilder(mContext));
        // The doctor id comes from the application's user info and is sent as id, with each filter
        // passed through as text.
        params.addStr("id", String.valueOf(HmApplication.getUserInfo().getDocId()));
        params.addStr("payStatusId", String.valueOf(payStatusId));
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("relationId", relationId);
        // start takes the page value kept by the base class, and limit fixes each request at 15
        // rows.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", "15");

        RequestUtils.sendPost(mContext, params, new RecyclerRequestListener<BillListBean>() {
            @Override
            public void onSuccess(BillListBean bean) {
                super.onSuccess(bean);

            }
        });
    }

    @Override
    protected List parseItems(BillListBean bean) {
        // Only the records list of the response becomes the rows handed to the adapter.
        return bean.getRecords();
    }
}
