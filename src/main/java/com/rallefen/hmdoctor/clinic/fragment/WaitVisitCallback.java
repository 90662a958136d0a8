/*
 * Receives the waiting-patient response for a WaitVisitFragment. It binds to that fragment as the
 * outer instance of the base listener and leaves all result handling to the base listener.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import com.rallefen.hmdoctor.clinic.bean.WaitVisitBean;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;

class WaitVisitCallback extends BaseRecyclerFragment<WaitVisitBean>.RecyclerRequestListener<WaitVisitBean> {
    final WaitVisitFragment fragment;

    WaitVisitCallback(WaitVisitFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(WaitVisitBean result) {
        super.onSuccess(result);
    }
}
