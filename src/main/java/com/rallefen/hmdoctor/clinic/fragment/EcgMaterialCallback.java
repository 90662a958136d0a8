/*
 * Delivers the ECG material response to an EcgMaterialFragment. After the base handling it stores
 * the result on the fragment and redraws the fragment's adapter2, so createAdapter must run before
 * any response arrives.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import com.rallefen.hmdoctor.clinic.bean.EcgMaterials;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;

class EcgMaterialCallback extends BaseRecyclerFragment<EcgMaterials>.RecyclerRequestListener<EcgMaterials> {
    final EcgMaterialFragment fragment;

    EcgMaterialCallback(EcgMaterialFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(EcgMaterials result) {
        super.onSuccess(result);
        this.fragment.materials = result;
        this.fragment.adapter2.refreshView();
    }
}
