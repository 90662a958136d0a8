/*
 * Supplies only the row label for a checked list of offers; the base adapter handles the check
 * marks.
 */
package com.rallefen.hmdoctor.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.main.bean.SpecilaOffers;

import java.util.ArrayList;

/**
 * 优惠活动选择列表，选中项打勾
 */
public class PreferentialAdapter extends CheckedListAdapter<SpecilaOffers> {

    public PreferentialAdapter(RecyclerView recyclerView, ArrayList<SpecilaOffers> list) {
        super(recyclerView, list);
    }

    @Override
    protected String getLabel(SpecilaOffers item) {
        // Without a price the label is just the promotion name; otherwise name "A" and price 12.50
        // give "A  ￥12.50", with toPlainString keeping the number out of exponent form.
        return item.getPrice() == null ? item.getPromotionName() : item.getPromotionName() + "  ￥" + item.getPrice().toPlainString();
    }
}
