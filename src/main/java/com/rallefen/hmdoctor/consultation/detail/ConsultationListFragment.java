/*
 * Paged list of consultations for the current doctor, filtered by a status id and built on
 * BaseRecyclerFragment. request posts the doctor id, the status, the base class's page counter, a
 * page size of 15 and orderRole "3" to the pad consultation-list endpoint. parseItems passes the
 * response's conBean to the base class for display. The list is refreshed when a screen started
 * with request code 100 returns RESULT_OK.
 */
package com.rallefen.hmdoctor.consultation.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.adapter.ConsultationRecyclerAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsultaionBean;
import com.rallefen.hmdoctor.consultation.bean.ConsultationItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 会诊列表
 */
public class ConsultationListFragment extends BaseRecyclerFragment<ConsultaionBean> {
    /**
     * Status id sent as conStatusId; also kept in the arguments so it survives recreation.
     */
    private int consultType;

    public ConsultationListFragment() {
    }

    public static ConsultationListFragment newInstance(int consultType) {
        ConsultationListFragment frag1 = new ConsultationListFragment();
        frag1.consultType = consultType;
        Bundle args = new Bundle();
        args.putInt("consultType", consultType);
        frag1.setArguments(args);
        return frag1;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list) {
        // The base list is cast to ArrayList of ConsultationItem, so the items from parseItems
        // must be that type.
        return new ConsultationRecyclerAdapter(this, mContext, recyclerView, (ArrayList<ConsultationItem>) list);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectConListForPadUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        // Rereads the status from the arguments, using the current field as the default when the
        // key is absent.
        if (getArguments() != null) consultType = getArguments().getInt("consultType", consultType);
        params.addStr("conStatusId", consultType + "");
        // Sends the base class's current page counter as the start value, with a fixed limit of 15
        // items.
        params.addStr("start", page + "");
        params.addStr("limit", "15");
        params.addStr("orderRole", "3");
        RequestUtils.sendPost(mContext, params, new RecyclerRequestListener<ConsultaionBean>() {
            @Override
            public void onSuccess(ConsultaionBean consultaionBean) {
                super.onSuccess(consultaionBean);
            }
        });
    }

    @Override
    protected List parseItems(ConsultaionBean bean) {
        return bean.conBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ConDetailActivity's back handling sets RESULT_OK, so returning from it under request
        // code 100 reloads the list.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }
}
