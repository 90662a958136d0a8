/*
 * Shows the service entries of one appointment record as a paged list. newInstance puts the record
 * id into the fragment arguments, and onCreate reads it back. Each request() posts the doctor id,
 * the current page, a page size of 15 and that record id to the appointment info endpoint.
 * ServiceListRequestListener handles the reply, and parseItems pulls the service list out of the
 * parsed AppointInfoBean.
 */
package com.rallefen.hmdoctor.commission.appointment;

import android.os.Bundle;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.commission.adapter.MobileHealthAdapter;
import com.rallefen.hmdoctor.commission.bean.AppointInfoBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class AppointServiceListFragment extends BaseRecyclerFragment<AppointInfoBean> {
    private String appointRecId;

    /**
     * Always create the fragment through this factory: with the plain constructor getArguments()
     * is null, and onCreate then throws a NullPointerException.
     */
    public static AppointServiceListFragment newInstance(String id) {
        AppointServiceListFragment fragment = new AppointServiceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointRecId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointRecId = getArguments().getString("appointRecId");
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List dataInsert) {
        // The raw cast means the list the base fragment passes in must be an ArrayList, or this
        // throws ClassCastException.
        return new MobileHealthAdapter(recyclerView, getContext(), (ArrayList) dataInsert);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectAppointInfoUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("doctorId", HmApplication.getUserInfo().getDocId());
        // start carries the page field itself rather than an item offset; with page 3 the request
        // sends start=3 and limit=15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        params.addStr("appointRecId", appointRecId);
        RequestUtils.sendPost(getActivity(), params, new ServiceListRequestListener(this));
    }

    @Override
    protected List parseItems(AppointInfoBean datas) {
        // Assumes appointRecInfo is present; the list comes back as parsed, so it is null when the
        // response has no service list.
        return datas.getAppointRecInfo().getMmServiceList();
    }
}
