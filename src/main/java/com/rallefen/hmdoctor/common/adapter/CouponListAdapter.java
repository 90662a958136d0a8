package com.rallefen.hmdoctor.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.main.bean.CouponBean;

import java.util.ArrayList;

/**
 * 优惠券选择列表（最后一项为“不使用”），选中项打勾
 */
public class CouponListAdapter extends CheckedListAdapter<CouponBean> {

    public CouponListAdapter(RecyclerView recyclerView, ArrayList<CouponBean> list) {
        super(recyclerView, list);
    }

    @Override
    protected String getLabel(CouponBean item) {
        return item.getAmount() == null ? item.getCouponName() : item.getCouponName() + "  ￥" + item.getAmount().toPlainString();
    }
}
