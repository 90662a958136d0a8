/*
 * Binds bill items into RecyclerView rows for a bill list fragment, showing each
 * ConsultChargeItem's time, amount, payer, status, code and description. The pay status decides
 * the status colour and whether the pay area shows. It also decides where a tap leads: unpaid rows
 * open PreferentialActivity with the order, amount and bill id, and other rows open
 * BillsDetailActivity. Both are started through the host fragment with request code 100, so
 * results come back to the fragment's onActivityResult. The host fragment also supplies resources
 * and the contexts used to build intents.
 */
package com.rallefen.hmdoctor.remoteroom.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.BillsDetailActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.remoteroom.fragment.BillListFragment;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 查房订单列表
 */

public class RoomBillAdapter extends BaseRecyclerAdapter {
    /**
     * Must be non-null: every bind uses it for colours, and every tap uses it for contexts and to
     * start activities.
     */
    private BillListFragment host;

    public RoomBillAdapter(RecyclerView recyclerView, ArrayList data, BillListFragment host) {
        super(recyclerView, data);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching lets the parent's layout params apply,
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_roombill_item, parent, false);
        // The whole row reports clicks to the adapter itself, which this call shows is a
        // View.OnClickListener through its base class. itemLayout gets its own listener at bind
        // time.
        view.setOnClickListener(this);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The list must hold ConsultChargeItem objects, or this cast throws ClassCastException.
        final BillViewHolder holder = (BillViewHolder) viewHolder;
        final ConsultChargeItem item = (ConsultChargeItem) getList().get(i);
        //填充数据
        holder.createTimeView.setText("申请时间：" + item.getCreateTime());
        // actAmount must be non-null. setScale(2) rounds half up: it turns 12.5 into
        // "12.50" and 12.345 into "12.35".
        holder.moneyView.setText("¥" + item.getActAmount().setScale(2, RoundingMode.HALF_UP).toString());
        holder.nameView.setText("付款方：" + item.getRelaName());
        holder.statusView.setText(item.getPayStatus());
        holder.billCodeView.setText("账单编号：" + item.getBillCode());
        holder.descView.setText("账单说明：" + item.getBillDesc());
        // 判断是否需要支付
        holder.payLayout.setVisibility(View.GONE);
        // The constant-first equals means a null status id falls to the else branch instead of
        // throwing.
        if ("1".equals(item.getPayStatusId())) {
            holder.statusView.setTextColor(host.getResources().getColor(R.color.t30));
            holder.payLayout.setVisibility(View.VISIBLE);
        } else if ("2".equals(item.getPayStatusId())) {
            holder.statusView.setTextColor(host.getResources().getColor(R.color.m10));
        } else {
            holder.statusView.setTextColor(host.getResources().getColor(R.color.t20));
        }
        // A new listener is set on every bind so that it captures this row's item, replacing the
        // one left from the holder's previous row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(item.getPayStatusId())) {
                    Intent intent = new Intent(host.mContext, PreferentialActivity.class);
                    intent.putExtra("extra_orderId", item.getSaleOrderId());
                    intent.putExtra("extra_serviceTypeId", "15");
                    // The amount goes as the unrounded BigDecimal string, so 12.5 is sent as
                    // "12.5", not "12.50" as displayed; a null amount would already have thrown in
                    // the money line above.
                    intent.putExtra("extra_money", item.getActAmount() + "");
                    intent.putExtra("extra_billId", item.getBillId());
                    host.startActivityForResult(intent, 100);
                    DateUtils2.playBackTransition(host.mActivity);
                } else {
                    Intent intent = new Intent(host.mActivity, BillsDetailActivity.class);
                    // This key uses a dot ("extra.billId") while the payment branch uses
                    // "extra_billId", so each receiving activity must read its own exact key.
                    intent.putExtra("extra.billId", item.getBillId());
                    host.startActivityForResult(intent, 100);
                    DateUtils2.playBackTransition(host.mActivity);
                }
            }
        });
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extras as the unpaid row tap, so any change to them has to be made in both
                // places.
                Intent intent = new Intent(host.mContext, PreferentialActivity.class);
                intent.putExtra("extra_orderId", item.getSaleOrderId());
                intent.putExtra("extra_serviceTypeId", "15");
                intent.putExtra("extra_money", item.getActAmount() + "");
                intent.putExtra("extra_billId", item.getBillId());
                host.startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(host.mActivity);
            }
        });
    }

    class BillViewHolder extends RecyclerView.ViewHolder {

        /*inject控件*/
        @ViewInject(R.id.ll_item)
        private LinearLayout itemLayout;

        @ViewInject(R.id.tv_billcode_room)
        private TextView billCodeView;
        @ViewInject(R.id.tv_creattime_room)
        private TextView createTimeView;
        @ViewInject(R.id.text_status_room)
        private TextView statusView;
        @ViewInject(R.id.tv_name_room)
        private TextView nameView;
        /**
         * The view with id tv_cost_room shows the bill description, not a cost.
         */
        @ViewInject(R.id.tv_cost_room)
        private TextView descView;
        @ViewInject(R.id.tv_money_room)
        private TextView moneyView;

        @ViewInject(R.id.rl_pay_room)
        private RelativeLayout payLayout;
        @ViewInject(R.id.btn_pay_room)
        private Button payButton;

        public BillViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
