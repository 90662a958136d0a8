/*
 * Delivers the imaging list response to a MedVideoFragment. After the base handling it keeps the
 * whole response on the fragment, because the row click handler reads the view URL from it.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import com.rallefen.hmdoctor.clinic.bean.MedVideoListBean;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;

class MedVideoCallback extends BaseRecyclerFragment<MedVideoListBean>.RecyclerRequestListener<MedVideoListBean> {
    final MedVideoFragment fragment;

    MedVideoCallback(MedVideoFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(MedVideoListBean result) {
        super.onSuccess(result);
        this.fragment.videoList = result;
    }
}
