/*
 * Lists service fee items for the host ServiceItemAddActivity, filtered by feeName. request()
 * posts the doctor id and the filter, and parseItems passes the fees of the response to
 * BaseRecyclerFragment. setFeeName replaces the filter and reloads. A row tap reads the host's
 * type and either forwards the chosen item to ServiceItemActivity or returns it as the host's
 * result, and in both cases the host is finished.
 */
package com.rallefen.hmdoctor.healthcare.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemActivity;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemAddActivity;
import com.rallefen.hmdoctor.healthcare.adapter.ServiceItemAddAdapter;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItem;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：服务费项列表
 */
public class ServiceFeeListFragment extends BaseRecyclerFragment<ServiceItemBean> {
    private String feeName;

    public static ServiceFeeListFragment newInstance(String feeName) {
        ServiceFeeListFragment f = new ServiceFeeListFragment();
        // feeName is kept only in the field and not in arguments, so a fragment the system
        // recreates starts with feeName null.
        f.feeName = feeName;
        return f;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView rv, final List list) {
        ServiceItemAddAdapter itemAdapter = new ServiceItemAddAdapter(rv, (ArrayList<ServiceItem>) list);
        itemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                //使用selectedType区分(1:点击添加,2:项目选择)
                String selectedType = ((ServiceItemAddActivity) getActivity()).getType();
                ServiceItem item = (ServiceItem) list.get(i);
                // With type "1", ServiceItemActivity gets the host's recId and the chosen item,
                // and the host is then finished, so going back does not return to this list.
                if (selectedType.equals("1")) {//跳转添加服务项目
                    Intent intent = new Intent(getActivity(), ServiceItemActivity.class);
                    intent.putExtra("appointRecId", ((ServiceItemAddActivity) getActivity()).getRecId());
                    intent.putExtra("extra.serviceitem", item);
                    CommonUtils.startActivity(getActivity(), intent);
                    DateUtils2.playBackTransition(getActivity());
                    getActivity().finish();
                } else if (selectedType.equals("2")) {
                    Intent intent = new Intent();
                    intent.putExtra("extra.serviceitem", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    DateUtils2.playForwardTransition(getActivity());
                    getActivity().finish();
                }
            }
        });
        return itemAdapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryTdFeesUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // feeName is sent as it stands, including null on a first load when no name was given.
        params.addStr("feeName", feeName);

        RequestUtils.sendPost(getActivity(), params, new ServiceFeeListCallback(this));
    }

    @Override
    protected List parseItems(ServiceItemBean returnBase) {
        return returnBase.getFees();
    }

    /**
     * Every call starts a new request, even when the name has not changed.
     */
    public void setFeeName(String feeName) {
        this.feeName = feeName;
        refresh();
    }
}
