/*
 * Shows consultation bill records (ConsultChargeItem) in a RecyclerView on top of
 * BaseRecyclerAdapter. Each row view registers the adapter itself as its click listener, so click
 * dispatch is handled by the base class. Binding formats the date, description, bill code, payment
 * status and amount, then sets visibility and colour per item. Any exception thrown while binding
 * a row is logged and swallowed, so the row can be left partly filled with values from its
 * previous use.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BillListAdapter extends BaseRecyclerAdapter {
    private Context mContext;

    public BillListAdapter(RecyclerView mRecycler, ArrayList dataList, Context context) {
        super(mRecycler, dataList);
        // The context is used only to resolve status text colours.
        mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_billlist_item, parent, false);
        v.setOnClickListener(this);
        return new BillViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       BillViewHolder billViewHolder=(BillViewHolder) holder;
        try {
            // The data list must hold ConsultChargeItem objects; anything else throws
            // ClassCastException, which the catch below logs.
            ConsultChargeItem billitem= (ConsultChargeItem) getDataList().get(position);

            billViewHolder.dateView.setText(DateUtils2.shortDateTime(billitem.getCreateTime()));
            billViewHolder.billDescView.setText("账单说明："+ MyTextUtils.disposeStr(billitem.getBillDesc()));
            billViewHolder.billNoView.setText("账单编号："+MyTextUtils.disposeStr(billitem.getBillCode()));
            billViewHolder.stateView.setText(billitem.getPayStatus());
            // The amount is rounded half-up to two decimals, so 12.345 shows as "¥12.35" and 5
            // shows as "¥5.00".
            billViewHolder.moneyView.setText("¥"+billitem.getActAmount().setScale(2, RoundingMode.HALF_UP));
            // Visibility is reset on every bind because holders are recycled; a row hidden for a
            // previous item would otherwise stay hidden.
            billViewHolder.payHelpView.setVisibility(View.VISIBLE);
            if("16".equals(billitem.getServiceTypeId())){
                billViewHolder.payHelpView.setVisibility(View.GONE);
            }
            billViewHolder.payHelpView.setText("代付-"+billitem.getRelaName());
            // Payment status id "1" uses colour t30 and every other id uses t20; setting a colour
            // in both branches keeps recycled rows from keeping an old one.
            if("1".equals(billitem.getPayStatusId())){
                billViewHolder.stateView.setTextColor(mContext.getResources().getColor(R.color.t30));
            }else{
                billViewHolder.stateView.setTextColor(mContext.getResources().getColor(R.color.t20));
            }
        }catch (Exception e){
            LogUtil.i(e.getMessage());
            e.printStackTrace();
        }
    }

    class BillViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_date)
        private TextView dateView;
        @ViewInject(R.id.tv_state)
        private TextView stateView;
        @ViewInject(R.id.tv_billdesc)
        private TextView billDescView;
        @ViewInject(R.id.tv_billno)
        private TextView billNoView;
        @ViewInject(R.id.tv_money)
        private TextView moneyView;
        @ViewInject(R.id.tv_payhelp)
        private TextView payHelpView;


        public BillViewHolder(View itemView) {
            super(itemView);
            // xUtils fills the annotated fields from itemView here, and this must run before
            // onBindViewHolder reads them.
            x.view().inject(this,itemView);
        }
    }
}
