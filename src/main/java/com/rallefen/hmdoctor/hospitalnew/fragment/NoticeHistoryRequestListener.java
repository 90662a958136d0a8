/*
 * Binds the base fragment's inner RecyclerRequestListener to a NoticeHistoryFragment, so
 * notice-history results go through the base onSuccess unchanged.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisListBean;

class NoticeHistoryRequestListener extends BaseRecyclerFragment<NoticeHisListBean>.RecyclerRequestListener<NoticeHisListBean> {
    NoticeHistoryRequestListener(NoticeHistoryFragment fragment) {
        // A qualified super call makes the given fragment this inner listener's enclosing
        // instance.
        fragment.super();
    }

    @Override
    public void onSuccess(NoticeHisListBean data) {
        super.onSuccess(data);
    }
}
