/*
 * Request listener for PatientListFragment's patient query, bound to the given fragment as an
 * inner-class instance through fragment.super(); onSuccess passes the result straight to
 * BaseRecyclerFragment's own handling.
 */
package com.rallefen.hmdoctor.hospital.fragment;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;

class PatientListCallback extends BaseRecyclerFragment<PaientListBean>.RecyclerRequestListener<PaientListBean> {

	PatientListCallback(PatientListFragment fragment) {
		fragment.super();
	}

	@Override
	public void onSuccess(PaientListBean resultT) {
		super.onSuccess(resultT);
	}
}
