/*
 * Shows one page-based list of records for a status string and opens the detail screen for the
 * item that is tapped. request posts the doctor id, the page value from the base class, a page
 * size of 15 and the status, and hands the response to RecyclerRequestListener. parseItems then
 * pulls the record list out of that response. The status is kept in a field and in the arguments,
 * so it can be restored when the field is empty.
 */
package com.rallefen.hmdoctor.remotebtype.fragment;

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
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.hmdoctor.remotebtype.adapter.RemoteListAdapter;
import com.rallefen.hmdoctor.remotebtype.bean.BultrasBean;
import com.rallefen.hmdoctor.remotebtype.bean.BultrasListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class RemoteListFragment extends BaseRecyclerFragment<BultrasListBean> {
    /**
     * Set directly by newInstance; after the system recreates the fragment it is null, and request
     * restores it from the arguments.
     */
    private String status;

    public static RemoteListFragment newInstance(String status) {
        RemoteListFragment fragment = new RemoteListFragment();
        fragment.status = status;
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView listview, List list) {
        // The base class must pass an ArrayList, because the list is cast to one here for
        // RemoteListAdapter.
        RemoteListAdapter adapter = new RemoteListAdapter(listview, (ArrayList) list, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Both recId and roleFlag are taken from the tapped item, and request code 400 is
                // used for the detail screen.
                Intent intent = new Intent(mContext, RemoteDetailActivity.class);
                intent.putExtra("recId", ((BultrasBean) list.get(position)).getBultRecId());
                intent.putExtra("roleFlag", ((BultrasBean) list.get(position)).getRoleFlag());
                startActivityForResult(intent, 400);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRemoteBUltrasUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        // start is sent as the page value held by the base class, and limit fixes each page at 15
        // records.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        // The arguments are read only when the field is null, so the value from newInstance is
        // kept when it is still present.
        if (status == null && getArguments() != null) {
            status = getArguments().getString("status");
        }
        params.addStr("status", status);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<BultrasListBean>() {
            @Override
            public void onSuccess(BultrasListBean result) {
                // This only delegates to the base listener, which receives the whole response.
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected List parseItems(BultrasListBean result) {
        // The base class gets its items from the response's record list through this method.
        return result.getBultras();
    }
}
