/*
 * Lists the guide records of one registration in two recycler lists, Cz and Fz, with
 * pull-to-refresh and a no-data view. loadData restores the registration id, binds both adapters
 * to two list fields that are later refilled in place, and sends the first request; a swipe
 * repeats it. Each successful response replaces both lists, then isReturn decides whether the
 * section headers and the Fz part are shown. Tapping an item of type 2 opens a prescription page
 * in WebBrowserActivity.
 */
package com.rallefen.hmdoctor.expertvisit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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

public class ClinicGuidFragment extends LazyLoadFragment{


    @ViewInject(R.id.list_guid)
    private MRecyclerView guidRecycler;
    @ViewInject(R.id.list_guid_fz)
    private MRecyclerView fzRecycler;
    @ViewInject(R.id.view_cz)
    private View czView;
    @ViewInject(R.id.view_fz)
    private View fzView;
    @ViewInject(R.id.layout_cz)
    private LinearLayout czLayout;
    @ViewInject(R.id.layout_fz)
    private LinearLayout fzLayout;
    @ViewInject(R.id.layout_refresh)
    private MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.view_nodata)
    private View noDataView;

    //挂号id
    private String regRecId;
    //RepRecCz列表集合
    private ArrayList<ClinicGuidBean.RepRecBean> list = new ArrayList<>();
    //RepRecFz列表集合
    private ArrayList<ClinicGuidBean.RepRecBean> fzItems = new ArrayList<>();
    //adapter
    private ClinicGuidAdapter czAdapter;
    /**
     * Each adapter holds the list object it was given, so the lists are cleared and refilled
     * rather than reassigned.
     */
    private ClinicGuidAdapter fzAdapter;
    //为0时隐藏fz部分
    private int isReturn;

    /**
     * isReturn is read when a response arrives, so setting it before the request completes, or
     * before a refresh, is enough for it to apply; it is not saved in the arguments.
     */
    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
    }

    /**
     * Only the registration id is stored in the arguments; loadData reads it back from there.
     */
    public static ClinicGuidFragment newInstance(String regRecId) {
        ClinicGuidFragment fragment = new ClinicGuidFragment();
        fragment.regRecId = regRecId;
        Bundle args = new Bundle();
        args.putString("regRecId", regRecId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_expertrecord;
    }

    @Override
    protected void  loadData() {
        if (getArguments() != null) {
            regRecId = getArguments().getString("regRecId");
        }
        czAdapter = new ClinicGuidAdapter(guidRecycler, list, mContext);
        guidRecycler.setAdapter(czAdapter);

        fzAdapter = new ClinicGuidAdapter(fzRecycler, fzItems, mContext);
        fzRecycler.setAdapter(fzAdapter);

        // The first request is sent before the refresh listener is attached; the listener then
        // reruns the same request on every swipe.
        loadGuides();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGuides();
            }
        });

        czAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the Cz list, which matches the adapter because both use the
                // same list object.
                openPrescription(list.get(position));
            }
        });

        fzAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPrescription(fzItems.get(position));
            }
        });
    }

    /**
     * 请求数据
     */
    public void loadGuides() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutPatRepRecsUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("flag", "2");
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ClinicGuidBean>(mContext) {
            @Override
            public void onStart() {
                // The spinner is shown for the first load too, not only for a swipe.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccessed(ClinicGuidBean bean) {
                if (bean.isStatus()) {
                    noDataView.setVisibility(View.GONE);
                    // Both lists are emptied first, so a response with a null or empty Cz or Fz
                    // leaves that list empty rather than keeping old rows.
                    list.clear();
                    fzItems.clear();
                    if (bean.getRepRecCz() != null && !bean.getRepRecCz().isEmpty()) {
                        list.addAll(bean.getRepRecCz());
                    }
                    if (bean.getRepRecFz() != null && !bean.getRepRecFz().isEmpty()) {
                        fzItems.addAll(bean.getRepRecFz());
                    }
                    //列表已清空，无论有无新数据都需通知刷新
                    czAdapter.notifyDataSetChanged();
                    fzAdapter.notifyDataSetChanged();

                    // A value of 0 hides both section headers and the Fz list, any other value shows
                    // them again. The Cz list itself stays visible.
                    int returnViews = isReturn == 0 ? View.GONE : View.VISIBLE;
                    czView.setVisibility(returnViews);
                    czLayout.setVisibility(returnViews);
                    fzView.setVisibility(returnViews);
                    fzLayout.setVisibility(returnViews);
                    fzRecycler.setVisibility(returnViews);
                    //导航单无数据则显示“无数据”
                    if (isReturn == 0 && (bean.getRepRecCz() == null || bean.getRepRecCz().isEmpty())) {
                        // Example: isReturn 0 with an empty Cz list shows the no-data view; with
                        // isReturn 1 it stays hidden even when both lists are empty.
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a false status the old lists and visibilities stay as they were.
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Stops the spinner that onStart turned on.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 处方跳转处理
     * prestype_id
     *
     * @param item
     */
    private void openPrescription(ClinicGuidBean.RepRecBean item) {
        // Only repType 2 items do anything; taps on other types are ignored.
        if (item.getRepType() == 2) {
            //跳转处方笺
            String baseUrl;
            // prestypeId 1 selects the queryWmpUrl page, any other value the queryTcmUrl page.
            if (item.getPrescr().getPrestypeId() == 1) {
                baseUrl = ApiUrls.Endpoints.queryWmpUrl;
            } else {
                baseUrl = ApiUrls.Endpoints.queryTcmUrl;
            }

            Intent intent = new Intent(mContext, WebBrowserActivity.class);
            intent.putExtra("extra.title", "处方笺");
            // The URL is built by string concatenation: typeId 4, the doctor id, version 14, the
            // app version name and the item's realId.
            intent.putExtra("extra.url", baseUrl + "?typeId=4&id="
                    + HmApplication.getUserInfo().getDocId()
                    + "&version=14&appVersion=" + DeviceUtils.getVersionName()
                    + "&prescrId=" + item.getRealId());
            //处方状态
            intent.putExtra("isRecipel", item.getPrescr().getPrescrStatus());
            CommonUtils.startActivityForResult(mActivity, intent, 100);
            DateUtils2.playForwardTransition(mActivity);
        }

    }

}
