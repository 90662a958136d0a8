/*
 * Shows a paged list of ward-round records filtered by a status string, built on
 * BaseRecyclerFragment, which holds the page number, the item list and the request listener.
 * createAdapter binds RoomListAdapter to the base class's list and opens RoomDetailActivity for a
 * tapped record. request posts one page of 15 records, and parseItems gives the response's ward
 * rounds back to the base class.
 */
package com.rallefen.hmdoctor.remoteroom.fragment;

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
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity;
import com.rallefen.hmdoctor.remoteroom.adapter.RoomListAdapter;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundBean;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class WardRoundListFragment extends BaseRecyclerFragment<WardRoundsBean> {
    private String status;

    public static WardRoundListFragment newInstance(String status) {
        WardRoundListFragment fragment = new WardRoundListFragment();
        fragment.status = status;
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, final List list) {
        // The host activity is cast to RoomListActivity, so this fragment has to be shown inside
        // it.
        RoomListAdapter roomListAdapter = new RoomListAdapter(recyclerView, (ArrayList<WardRoundBean>) list, (RoomListActivity) getActivity());
        roomListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, RoomDetailActivity.class);
                // Passes the record id and the role flag that RoomDetailActivity reads, and starts
                // it with request code 400.
                intent.putExtra("recId", ((WardRoundBean) list.get(position)).getWrRecId());
                intent.putExtra("roleFlag", ((WardRoundBean) list.get(position)).getRoleFlag());
                startActivityForResult(intent, 400);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return roomListAdapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWardRoundsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        // Sends the base class's page value as "start" and a fixed page size of 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        // Restores the status from the arguments when the field was lost, checked on every
        // request.
        if (status == null && getArguments() != null) {
            status = getArguments().getString("status");
        }
        params.addStr("status", status);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<WardRoundsBean>() {
            @Override
            public void onSuccess(WardRoundsBean wardRoundsBean) {
                // Only passes the response on to the base listener.
                super.onSuccess(wardRoundsBean);
            }
        });
    }

    @Override
    protected List parseItems(WardRoundsBean returnWardRoundsBean) {
        return returnWardRoundsBean.getWardRounds();
    }
}
