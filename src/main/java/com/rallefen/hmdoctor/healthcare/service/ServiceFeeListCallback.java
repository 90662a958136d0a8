/*
 * Listener for the list requests of ServiceFeeListFragment. After the base success handling, it
 * shows the topBar of the host ServiceItemAddActivity only when fees came back, and it hides that
 * bar on failure. Each branch casts fragment.getActivity() to ServiceItemAddActivity, so the
 * fragment must be attached to that activity when a response arrives.
 */
package com.rallefen.hmdoctor.healthcare.service;

import android.view.View;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemAddActivity;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItemBean;

class ServiceFeeListCallback extends BaseRecyclerFragment<ServiceItemBean>.RecyclerRequestListener<ServiceItemBean> {
    final ServiceFeeListFragment fragment;

    ServiceFeeListCallback(ServiceFeeListFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ServiceItemBean itemBean) {
        super.onSuccess(itemBean);
        // The bar is visible only when status is true and fees is non-empty. A false status, a
        // null or empty list, or a failure hides it.
        if (itemBean.status) {
            if (itemBean.getFees() == null || itemBean.getFees().isEmpty()) {
                ((ServiceItemAddActivity) fragment.getActivity()).topBar.setVisibility(View.GONE);
            } else {
                ((ServiceItemAddActivity) fragment.getActivity()).topBar.setVisibility(View.VISIBLE);
            }
        } else {
            ((ServiceItemAddActivity) fragment.getActivity()).topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        ((ServiceItemAddActivity) fragment.getActivity()).topBar.setVisibility(View.GONE);
    }
}
