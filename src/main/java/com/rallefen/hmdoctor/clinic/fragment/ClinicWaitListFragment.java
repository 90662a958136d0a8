/*
 * Shows the patients waiting for this doctor and organization, and polls the server for a patient
 * being called, opening ClinicWarnActivity when a new one appears. loadData, which the
 * lazy-loading base invokes, starts both the list request and the first poll; pull-to-refresh and
 * refresh() reload only the list. The poll reschedules itself through mHandler message 0 every 5
 * seconds while no call is returned or the request fails. Once a non-empty regRecId comes back it
 * is not rescheduled, and pending polls are removed in onPause and onDestroy.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWarnActivity;
import com.rallefen.hmdoctor.clinic.adapter.ClinicWaitingAdapter;
import com.rallefen.hmdoctor.clinic.bean.ClinicWaitBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicWaitResultBean;
import com.rallefen.hmdoctor.clinic.bean.QueryCallingBean;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls.Endpoints;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class ClinicWaitListFragment extends LazyLoadFragment {
    @ViewInject(R.id.msrl_baserecyclerview)
    protected MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.mrv_basecyclerview)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    private ClinicWaitingAdapter adapter;
    /**
     * Holds the last regRecId that opened ClinicWarnActivity, so the same call does not open it
     * twice.
     */
    private String lastRegId = null;
    private ArrayList<ClinicWaitBean> list = new ArrayList<>();
    /**
     * Message 0 re-runs checkCalling, but only while the fragment is still added, so a poll that
     * fires after detaching does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && isAdded()) {
                checkCalling();
            }
        }
    };

    public static ClinicWaitListFragment create() {
        return new ClinicWaitListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baserecyclerview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ClinicWaitingAdapter(mContext, recyclerView, list);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("onPause");
        // Removing message 0 stops the 5-second polling loop while the fragment is paused.
        if (mHandler != null) {
            HandlerUtils.removeMsg(mHandler, 0);
        }
    }

    @Override
    protected void loadData() {
        checkCalling();
        request();
    }

    /**
     * Sends docId and orgId. The list is cleared only when the status is true, so a false status
     * keeps the previous rows and shows a toast.
     */
    private void request() {
        RallefenParams params = new RallefenParams(Endpoints.queryHosWaitsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("orgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        RequestUtils.sendPost(getActivity(), params, new MRequestListener<ClinicWaitResultBean>(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void finished() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccessed(ClinicWaitResultBean bean) {
                if (bean.isStatus()) {
                    list.clear();
                    if (bean.getHosWaits() == null || bean.getHosWaits().isEmpty()) {
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        list.addAll(bean.getHosWaits());
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy");
        if (mHandler != null) {
            HandlerUtils.removeMsg(mHandler, 0);
        }
    }

    public void checkCalling() {
        RallefenParams params = new RallefenParams(Endpoints.queryCallingRegInfoUrl, new RallefenParamsBuilder(getActivity()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("orgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        params.closeConnect(true);
        RequestUtils.sendPost(getActivity(), params, new MRequestListener<QueryCallingBean>(getActivity()) {
            // Empty overrides keep the base listener's start and finish handling from running for
            // this background poll.
            @Override
            public void finished() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(QueryCallingBean bean) {
                if (bean.status) {
                    // No patient is being called yet, so the next poll is scheduled 5000 ms later.
                    if (TextUtils.isEmpty(bean.regRecId)) {
                        HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
                    } else {
                        // If lastRegId is "A" and the server returns "A", nothing happens; "B"
                        // opens the warning screen with "B". In neither case is another poll
                        // scheduled.
                        if (!bean.regRecId.equals(lastRegId)) {
                            lastRegId = bean.regRecId;
                            Intent intent = new Intent(getActivity(), ClinicWarnActivity.class);
                            intent.putExtra("extra.reg.id", bean.regRecId);
                            // NEW_TASK lets the activity start from this callback's context
                            // outside the usual task flow.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    // A false status, no network and a failed request all retry the poll after
                    // 5000 ms.
                    HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
                }
            }

            @Override
            public void onNoNetwork() {
                HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
            }

            @Override
            public void onFailure(Throwable ex) {
                HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
            }
        });
    }

    /**
     * Public entry point used by ClinicWaitMainFragment; it reloads the list without touching
     * polling.
     */
    public void refresh() {
        request();
    }
}
