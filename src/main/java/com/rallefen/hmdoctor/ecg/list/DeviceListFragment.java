/*
 * Lists the ECG devices of one department page by page, optionally narrowed to a serial number.
 * newInstance stores deptId in the arguments, and onCreate reads it back. request() posts docId,
 * the page counter, a limit of 15, deptId and serialNo, and parseItems returns the device list to
 * the base class. filterBySerialNo sets the filter and refreshes the list, while a pull refresh
 * clears it. Tapping a device opens its detail screen with its id and use status.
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
import com.rallefen.hmdoctor.ecg.activity.DeviceDetailActivity;
import com.rallefen.hmdoctor.ecg.adapter.EcgListAdapter;
import com.rallefen.hmdoctor.ecg.bean.EcgListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends BaseRecyclerFragment<EcgListBean> {

    private String deptId;
    /**
     * This is null until filterBySerialNo or a pull refresh sets it, and it is sent with every
     * request.
     */
    private String serialNo;

    public static DeviceListFragment newInstance(String deptId) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deptId", deptId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deptId = getArguments().getString("deptId");
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, final List list) {
        final EcgListAdapter adapter = new EcgListAdapter(mRecyclerView, (ArrayList<EcgListBean.DevicesBean>) list, mContext);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, DeviceDetailActivity.class);
                // Reads the tapped device from the list passed to createAdapter, which is the list
                // the adapter was built with. Both extras come from the same item.
                intent.putExtra("deviceId", ((EcgListBean.DevicesBean) list.get(position)).getDeviceId());
                intent.putExtra("useStatus", ((EcgListBean.DevicesBean) list.get(position)).getUseStatus());
                CommonUtils.startActivity(mContext, intent);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        // 下拉刷新时清除序列号筛选
        if (isPullRefresh) {
            // Only a pull refresh resets the filter; other requests keep the last value set.
            this.serialNo = "";
        }
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgDevicesUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", page + "");
        params.addStr("limit", 15 + "");
        params.addStr("deptId", deptId);
        params.addStr("serialNo", serialNo);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<EcgListBean>() {
            @Override
            public void onSuccess(EcgListBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(EcgListBean bean) {
        return bean.getDevices();
    }

    /**
     * The field is set before refresh() so the request it triggers reads the new serial number.
     */
    public void filterBySerialNo(String serialNo) {
        this.serialNo = serialNo;
        refresh();
    }
}
