/*
 * Listener for the list requests of AppointmentListFragment. fragment.super() binds it as an inner
 * listener of that fragment, and onSuccess only delegates, so all result handling stays in
 * BaseRecyclerFragment.
 */
package com.rallefen.hmdoctor.healthcare.service;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareBean;

class AppointmentListCallback extends BaseRecyclerFragment<HealthCareBean>.RecyclerRequestListener<HealthCareBean> {
    final AppointmentListFragment fragment;

    AppointmentListCallback(AppointmentListFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HealthCareBean returnBase) {
        super.onSuccess(returnBase);
    }
}
