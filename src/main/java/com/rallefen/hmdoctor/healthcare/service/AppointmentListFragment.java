/*
 * Shows one tab of appointments, filtered by appointStatus, as a paged list built on
 * BaseRecyclerFragment. request() posts the doctor id, the filter and the page, and parseItems
 * hands the appoints list of the response to the base class. Tapping a row opens the detail screen
 * for a result, and a RESULT_OK coming back reloads the list. The finish button runs a two-step
 * flow: checkAppointment asks the server first, and only after the user confirms does
 * completeAppointment submit and then refresh. The upload button, and one of the check outcomes,
 * open the upload screen.
 */
package com.rallefen.hmdoctor.healthcare.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog5;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareDetailActivity;
import com.rallefen.hmdoctor.healthcare.activity.UploadDataActivity;
import com.rallefen.hmdoctor.healthcare.adapter.HealthCareAdapter;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareBean;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareCheckWcBean;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：列表内容片段
 */
public class AppointmentListFragment extends BaseRecyclerFragment<HealthCareBean> {
    /**
     * Status filter for this tab. It is set through newInstance, read back from the arguments when
     * the system recreated the fragment, and sent unchanged with every page request.
     */
    private String appointStatus;

    /**
     * Factory for one list tab. appointStatus is stored in a field and in the fragment arguments.
     */
    public static AppointmentListFragment newInstance(String appointStatus) {
        AppointmentListFragment f = new AppointmentListFragment();
        f.appointStatus = appointStatus;
        Bundle args = new Bundle();
        // The key "appointStatus" has to match the one read back in request(); if they differ, a
        // recreated fragment would send a null filter.
        args.putString("appointStatus", appointStatus);
        f.setArguments(args);
        return f;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView rv, final List list) {
        // The list from the base class is cast to ArrayList<HealthCareItem>, so it must really be
        // that type. The finish action does not complete anything directly; it first asks the
        // server through checkAppointment.
        HealthCareAdapter healthCareAdapter = new HealthCareAdapter(getActivity(), rv, (ArrayList<HealthCareItem>) list, new HealthCareAdapter.AppointActionListener() {
            @Override
            public void onUploadClick(String appointRecId) {
                openUploadActivity(appointRecId);
            }

            @Override
            public void onFinishClick(String appointRecId) {
                checkAppointment(appointRecId);
            }
        });
        healthCareAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Position i indexes the same list that was handed to the adapter, so the row
                // shown and the item opened stay in step only while both share that list.
                HealthCareItem healthCareItem = (HealthCareItem) list.get(i);

                Intent intent = new Intent(getActivity(), HealthCareDetailActivity.class);
                intent.putExtra("appointRecId", healthCareItem.getAppointRecId());
                // The detail screen is started for a result with request code 100, so its
                // RESULT_OK reaches onActivityResult and reloads this tab.
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(getActivity());
            }
        });
        return healthCareAdapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocTdAppointsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // The filter is restored only when the field is null and arguments exist. If
        // newInstance(null) was used, the arguments also hold null, and null is sent.
        if (appointStatus == null && getArguments() != null) {
            appointStatus = getArguments().getString("appointStatus");
        }
        params.addStr("appointStatus", appointStatus);
        //获取第几页的数据
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));

        RequestUtils.sendPost(getActivity(), params, new AppointmentListCallback(this));
    }

    @Override
    protected List parseItems(HealthCareBean returnBase) {
        // The appoints list is returned as parsed, so a response without appoints passes null on
        // to the base class.
        return returnBase.getAppoints();
    }

    /**
     * 检测预约服务是否可以完成
     */
    private void checkAppointment(final String appointRecId) {
        // Asks the server whether this appointment may be finished; only the reply decides whether
        // the completion request is offered at all.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.checkWcTdAppointUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", appointRecId);

        RequestUtils.sendPost(getContext(), params, new MRequestListener<HealthCareCheckWcBean>(getContext()) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(HealthCareCheckWcBean returnBean) {
                dismissLoading();
                // When status is false, errMsg is shown; only a true status leads on to the
                // errStatus branches.
                if (returnBean.status) {
                    switch (returnBean.getErrStatus()) {
                        // The right button dismisses the dialog and then submits the completion,
                        // while the left button only closes the dialog, so nothing is submitted
                        // without confirmation.
                        case 1: {// 服务可完成，确认后提交
                            HintDialog5 dialog = new HintDialog5(getContext()) {
                                @Override
                                public void onLeftClicked() {
                                    dismiss();
                                }

                                @Override
                                public void onRightClicked() {
                                    dismiss();
                                    completeAppointment(appointRecId);
                                }
                            };
                            dialog.setMessage("是否确定完成本次服务？");
                            dialog.show();
                            break;
                        }
                        // Codes 2 and 4 only show errTxt as a toast and offer no further action.
                        case 2: {
                            ToastUtils.toast(getContext(), returnBean.getErrTxt());
                            break;
                        }
                        // errTxt becomes the dialog message, and the right button, relabelled for
                        // upload, opens the upload screen for the same appointRecId.
                        case 3: {// 提示原因，可去上传资料
                            HintDialog5 dialog = new HintDialog5(getContext()) {
                                @Override
                                public void onLeftClicked() {
                                    dismiss();
                                }

                                @Override
                                public void onRightClicked() {
                                    dismiss();
                                    openUploadActivity(appointRecId);
                                }
                            };
                            dialog.setMessage(returnBean.getErrTxt());
                            dialog.setRightText("去上传");
                            dialog.show();
                            break;
                        }
                        case 4: {
                            ToastUtils.toast(AppointmentListFragment.this.mContext, returnBean.getErrTxt());
                            break;
                        }
                    }
                } else {
                    ToastUtils.toast(getContext(),returnBean.errMsg);
                }
            }

            @Override
            public void finished() {
                // Loading is also dismissed here, besides at the top of onSuccessed, which runs
                // before any dialog or toast appears.
                dismissLoading();
            }
        });
    }

    /**
     * 提交预约服务的完结请求
     */
    private void completeAppointment(String appointRecId) {
        // Reached only from the confirm dialog of errStatus 1. It posts the same docId and
        // appointRecId to the completion endpoint.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.wcTdAppointUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", appointRecId);

        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBean) {
                dismissLoading();
                if (returnBean.status) {
                    // A successful completion reloads the list so the finished appointment shows
                    // its new state; a false status shows errMsg instead.
                    refresh();
                } else {
                    ToastUtils.toast(getContext(),returnBean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 打开资料上传页面
     */
    private void openUploadActivity(String appointRecId) {
        Intent intent = new Intent(getContext(), UploadDataActivity.class);
        intent.putExtra("appointRecId", appointRecId);
        // Unlike the detail screen, the upload screen is started with no request code, so it is
        // not tied to the refresh in onActivityResult.
        CommonUtils.startActivity(getContext(), intent);
        DateUtils2.playBackTransition(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a refresh whatever the requestCode, so a second screen started
        // for a result would also reload this tab.
        if (Activity.RESULT_OK == resultCode) {
            refresh();
        }
    }
}
