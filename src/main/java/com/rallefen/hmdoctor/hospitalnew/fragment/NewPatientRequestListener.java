/*
 * Binds the base fragment's inner RecyclerRequestListener to a NewPatientFragment, so new-patient
 * results go through the base onSuccess unchanged.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryNewPatientsBean;

class NewPatientRequestListener extends BaseRecyclerFragment<QueryNewPatientsBean>.RecyclerRequestListener<QueryNewPatientsBean> {
    NewPatientRequestListener(NewPatientFragment fragment) {
        // A qualified super call makes the given fragment this inner listener's enclosing
        // instance.
        fragment.super();
    }

    @Override
    public void onSuccess(QueryNewPatientsBean data) {
        super.onSuccess(data);
    }
}
