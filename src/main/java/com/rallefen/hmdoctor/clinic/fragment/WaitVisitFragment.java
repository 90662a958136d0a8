/*
 * Shows the signed-in doctor's waiting patients, 15 per page. request() posts the doctor id,
 * organisation id and current page, and WaitVisitCallback returns the reply to the base handling.
 * parseItems extracts the waiting records, which createAdapter binds to rows. Tapping a row opens
 * the clinic detail screen for that record's registration id.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.adapter.WaitVisitAdapter;
import com.rallefen.hmdoctor.clinic.bean.WaitVisitBean;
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

public class WaitVisitFragment extends BaseRecyclerFragment<WaitVisitBean> {

    public static WaitVisitFragment newInstance() {
        return new WaitVisitFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List listData) {
    	WaitVisitAdapter adapter = new WaitVisitAdapter(getActivity(), mRecyclerView, (ArrayList<WaitVisitBean.WaitVisitItem>) listData);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ClinicDetailActivity.class);
                // The tapped position indexes listData, the same list passed to the adapter.
                intent.putExtra("regRecId", ((WaitVisitBean.WaitVisitItem) listData.get(position)).getRegRecId());
                CommonUtils.startActivity(getActivity(), intent);
                DateUtils2.playBackTransition(getActivity());
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBookPatientsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // page comes from the base fragment; the page size is fixed at 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        // String.valueOf turns the organisation id returned by getOrgId into text for the request.
        params.addStr("orgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        RequestUtils.sendPost(getActivity(), params, new WaitVisitCallback(this));
    }

    @Override
    protected List parseItems(WaitVisitBean result) {
        return result.getWaitRecs();
    }

}
