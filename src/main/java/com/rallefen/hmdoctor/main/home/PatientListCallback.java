/*
 * Passes patient-list responses on to BaseRecyclerFragment's RecyclerRequestListener handling for
 * the given fragment.
 */
package com.rallefen.hmdoctor.main.home;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.main.bean.PatientChildBean;

class PatientListCallback extends BaseRecyclerFragment
    <PatientChildBean>.RecyclerRequestListener<PatientChildBean>{

    final PatientListFragment fragment;

    PatientListCallback(PatientListFragment fragment) {
        // RecyclerRequestListener is an inner class, so the fragment must be supplied as its
        // enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PatientChildBean bean) {
        super.onSuccess(bean);
    }
}
