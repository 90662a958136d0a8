/*
 * Lists the report and prescription records of one registration and opens a prescription sheet
 * when a row is tapped. The lazy-load hook restores regRecId, attaches the adapter to the shared
 * list and loads once. It also wires pull-to-refresh to reload. Each load replaces the list
 * contents in place, so the adapter's list reference stays valid. Tapping a row reads the same
 * list by position.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.ClinicGuidAdapter;
import com.rallefen.hmdoctor.clinic.bean.ClinicGuidBean;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class ClinicGuideFragment extends LazyLoadFragment implements BaseRecyclerAdapter.OnItemClickListener {

    @ViewInject(R.id.list_guid)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.layout_refresh)
    private MSwipRefreshLayout swipeRefresh;
    @ViewInject(R.id.view_nodata)
    private View noDataView;

    /**
     * Shared with the adapter; it is refilled in place and never reassigned, so the adapter keeps
     * the same reference.
     */
    private ArrayList<ClinicGuidBean.RepRecBean> list = new ArrayList<>();
    private ClinicGuidAdapter adapter;
    private String regRecId;

    /**
     * regRecId is kept in this field and in the fragment arguments.
     */
    public static ClinicGuideFragment newInstance(String regRecId) {
        // The field alone would be lost if the fragment were recreated; the argument copy
        // survives, and loadData reads it back.
        ClinicGuideFragment fragment = new ClinicGuideFragment();
        fragment.regRecId=regRecId;
        Bundle args = new Bundle();
        args.putString("regRecId", regRecId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clinicguid;
    }

    @Override
    protected void loadData() {
        // The field wins when it is set; the arguments are only a fallback after recreation.
        if (regRecId == null && getArguments() != null) {
            regRecId = getArguments().getString("regRecId");
        }
        // The adapter is created on each loadData call, but it wraps the same list.
        adapter = new ClinicGuidAdapter(recyclerView, list, mContext);
        recyclerView.setAdapter(adapter);
        loadGuideList();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadGuideList();
            }
        });

        adapter.setOnItemClickListener(this);
    }

    /**
     * Posts the doctor id, flag "1" and regRecId. The refresh spinner runs from onStart until
     * finished.
     */
    private void loadGuideList() {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutPatRepRecsUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("flag", "1");
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ClinicGuidBean>(mContext) {

            @Override
            public void onStart() {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccessed(ClinicGuidBean result) {

                if (result.isStatus()) {
                    // The list is cleared only on a true status. On a false status the old rows
                    // stay and the server's message is shown.
                    list.clear();
                    // A null or empty result leaves the list empty and shows the no-data view.
                    if (result.getRepRecCz() == null || result.getRepRecCz().isEmpty()) {
                        adapter.notifyDataSetChanged();

                        noDataView.setVisibility(View.VISIBLE);
                    } else {

                        list.addAll(result.getRepRecCz());

                        adapter.notifyDataSetChanged();

                        noDataView.setVisibility(View.GONE);

                    }
                } else {

                    ToastUtils.toast(mContext, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                swipeRefresh.setRefreshing(false);

            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {
        // Only rows with repType 2 respond to a tap. A prestypeId of 1 picks queryWmpUrl; any
        // other value picks queryTcmUrl.
        if(list.get(position).getRepType()==2){
            String url;
            if(list.get(position).getPrescr().getPrestypeId()==1){
                url= ApiUrls.Endpoints.queryWmpUrl;
            }else{
                url= ApiUrls.Endpoints.queryTcmUrl;
            }

            Intent intent = new Intent(mContext, WebBrowserActivity.class);
            intent.putExtra("extra.title", "处方笺");
            // The sheet URL carries a fixed typeId and version, the app version, the doctor id and
            // the row's realId as prescrId.
            intent.putExtra("extra.url", url + "?typeId=4" +
                    "&id=" + HmApplication.getUserInfo().getDocId() +
                    "&version=14&appVersion=" + DeviceUtils.getVersionName()+
                    "&prescrId="+list.get(position).getRealId());

            // The row's prescription status goes to the browser as the "isRecipel" extra.
            intent.putExtra("isRecipel", list.get(position).getPrescr().getPrescrStatus());

            CommonUtils.startActivity(mContext, intent);
            DateUtils2.playBackTransition(mActivity);
        }
    }
}
