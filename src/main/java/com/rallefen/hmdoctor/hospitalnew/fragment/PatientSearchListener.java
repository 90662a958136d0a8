/*
 * Binds the base fragment's inner RecyclerRequestListener to a PatientSearchFragment, so
 * patient-search results go through the base onSuccess unchanged.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryPatientsBean;

class PatientSearchListener extends BaseRecyclerFragment<QueryPatientsBean>.RecyclerRequestListener<QueryPatientsBean> {
    PatientSearchListener(PatientSearchFragment fragment) {
        // A qualified super call makes the given fragment this inner listener's enclosing
        // instance.
        fragment.super();
    }

    @Override
    public void onSuccess(QueryPatientsBean data) {
        super.onSuccess(data);
    }
}
