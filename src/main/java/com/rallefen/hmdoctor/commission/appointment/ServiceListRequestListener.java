/*
 * Recycler request callback that runs the base success handling and, on the first page only,
 * passes the appointment record up to a MobileHealthActivity host.
 */
package com.rallefen.hmdoctor.commission.appointment;

import com.rallefen.hmdoctor.commission.activity.MobileHealthActivity;
import com.rallefen.hmdoctor.commission.bean.AppointInfoBean;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;

class ServiceListRequestListener extends BaseRecyclerFragment<AppointInfoBean>.RecyclerRequestListener<AppointInfoBean> {
    final AppointServiceListFragment fragment;

    ServiceListRequestListener(AppointServiceListFragment fragment) {
        // Qualified superclass constructor call: RecyclerRequestListener is an inner class, so
        // this binds the given fragment as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AppointInfoBean data) {
        // Base handling runs first, so the list is updated before the header hand-off.
        super.onSuccess(data);
        // on the first page, hand the appointment record to the hosting activity
        if (fragment.page == 1 && fragment.getActivity() instanceof MobileHealthActivity && data.getAppointRecInfo() != null) {
            ((MobileHealthActivity) fragment.getActivity()).showAppointInfo(data.getAppointRecInfo());
        }
    }
}
