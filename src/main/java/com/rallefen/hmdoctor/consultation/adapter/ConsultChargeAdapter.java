/*
 * Shows a consultation's bills in a RecyclerView owned by BillListFragment, binding each
 * ConsultChargeItem to a recycled ChargeViewHolder. The string pay status id decides the status
 * text colour and whether the pay area is visible. Tapping a row's bottom area opens
 * PreferentialActivity for result (request 100) when the status is "1", or BillsDetailActivity
 * otherwise. The apply button always opens the payment screen. Both payment launches go through
 * the fragment, so their results arrive in the fragment rather than the activity.
 */
package com.rallefen.hmdoctor.consultation.adapter;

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
import com.rallefen.hmdoctor.consultation.detail.BillListFragment;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultChargeAdapter extends BaseRecyclerAdapter {

    /**
     * Supplies mActivity for resources and intents, and is the component that starts
     * PreferentialActivity for result.
     */
    private BillListFragment host;

    /**
     * The base class stores the raw list, and every element must be a ConsultChargeItem because
     * onBindViewHolder casts without checking.
     */
    public ConsultChargeAdapter(BillListFragment fragment, RecyclerView mRecyclerView,
                                ArrayList data) {
        super(mRecyclerView, data);
        this.host = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_condetailcharge_item, parent, false);
        // The adapter itself is the whole-row click listener, so row clicks go through the base
        // class's handling. The inner areas get their own listeners in onBindViewHolder.
        view.setOnClickListener(this);
        return new ChargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeViewHolder viewHolder = (ChargeViewHolder) holder;
        final ConsultChargeItem item = (ConsultChargeItem) getList().get(position);
        viewHolder.createTimeText.setText("申请时间：" + item.getCreateTime());
        // The amount is converted to double before formatting, so a null getActAmount throws here.
        viewHolder.actualMoneyText.setText("¥" + DateUtils2.formatMoney(item.getActAmount().doubleValue()));
        viewHolder.sickNameText.setText("付款方：" + item.getRelaName());
        viewHolder.statusText.setText(item.getPayStatus());
        viewHolder.billCodeText.setText("账单编号：" + item.getBillCode());
        viewHolder.costTypeText.setText("账单说明：" + item.getBillDesc());
        // The pay area is hidden on every bind because holders are recycled, and only status "1"
        // makes it visible again.
        viewHolder.payLayout.setVisibility(View.GONE);

        // A null status id throws NullPointerException in this String switch. Ids outside 1 to 7
        // keep the status colour left over from the recycled row.
        switch (item.getPayStatusId()) {
            // 待支付，显示支付区域
            case "1":
                viewHolder.payLayout.setVisibility(View.VISIBLE);
                viewHolder.statusText.setTextColor(host.mActivity.getResources().getColor(R.color.t30));
                break;
            // Statuses 2, 3, 5 and 6 share t20, while 4 and 7 below share t50.
            case "2":
            case "3":
            case "5":
            case "6":
                viewHolder.statusText.setTextColor(host.mActivity.getResources().getColor(R.color.t20));
                break;
            case "4":
            case "7":
                viewHolder.statusText.setTextColor(host.mActivity.getResources().getColor(R.color.t50));
                break;
            default:
                break;
        }

        viewHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the constant first makes this check false instead of throwing when the
                // status id is null.
                if ("1".equals(item.getPayStatusId())) {
                    Intent intent = new Intent(host.mActivity, PreferentialActivity.class);
                    intent.putExtra("extra_orderId", item.getSaleOrderId());
                    // The service type is fixed at "2", and the amount travels as its string form
                    // for the payment screen to parse.
                    intent.putExtra("extra_serviceTypeId", "2");
                    intent.putExtra("extra_money", String.valueOf(item.getActAmount()));
                    intent.putExtra("extra_billId", item.getBillId());
                    // Calling startActivityForResult on the fragment routes request code 100 back
                    // to BillListFragment.
                    host.startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(host.mActivity, BillsDetailActivity.class);
                    // This key uses a dot while the payment extras use underscores, so
                    // BillsDetailActivity must read exactly "extra.billId".
                    intent.putExtra("extra.billId", item.getBillId());
                    CommonUtils.startActivity(host.mActivity, intent);
                }
                // Runs after either branch, so both screens open with the same transition.
                DateUtils2.playBackTransition(host.mActivity);
            }
        });

        // Sends the same extras as the status-1 row tap but does not check the status itself. It
        // relies on the surrounding pay area being shown only for status "1".
        viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host.mActivity, PreferentialActivity.class);
                intent.putExtra("extra_orderId", item.getSaleOrderId());
                intent.putExtra("extra_serviceTypeId", "2");
                intent.putExtra("extra_money", String.valueOf(item.getActAmount()));
                intent.putExtra("extra_billId", item.getBillId());
                host.startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(host.mActivity);
            }
        });
    }

    class ChargeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.text_creattime)
        public TextView createTimeText;
        @ViewInject(R.id.text_sick_name)
        public TextView sickNameText;
        @ViewInject(R.id.text_money_real)
        public TextView actualMoneyText;
        @ViewInject(R.id.text_cost_type)
        public TextView costTypeText;
        @ViewInject(R.id.text_billcode)
        public TextView billCodeText;
        @ViewInject(R.id.text_status_consultcharge)
        public TextView statusText;
        @ViewInject(R.id.ll_botton_consultcharge_item)
        public LinearLayout bottomLayout;
        @ViewInject(R.id.btn_apply_cdcharge)
        public Button applyButton;
        @ViewInject(R.id.rl_pay_consultaion)
        public RelativeLayout payLayout;

        public ChargeViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
