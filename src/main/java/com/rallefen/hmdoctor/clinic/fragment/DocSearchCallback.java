/*
 * Receives the doctor search response for a DocSearchFragment. It binds to that fragment as the
 * outer instance of the base listener and passes each result straight to the base handling.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import com.rallefen.hmdoctor.clinic.bean.SearchDocBean;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;

class DocSearchCallback extends BaseRecyclerFragment<SearchDocBean>.RecyclerRequestListener<SearchDocBean> {
    final DocSearchFragment fragment;

    DocSearchCallback(DocSearchFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(SearchDocBean result) {
        super.onSuccess(result);
    }
}
