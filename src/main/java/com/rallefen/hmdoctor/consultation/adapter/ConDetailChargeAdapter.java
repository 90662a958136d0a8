/*
 * Fills a list with the bill rows of a consultation, each showing creation time, amount, payer,
 * status text, bill code and description. The pay status id decides the status colour and whether
 * the pay button is enabled. Tapping a row opens the bill detail screen with the bill id and
 * consultation status. Tapping the button opens the pay-code screen with the order id, bill type
 * and amount. The list is supplied by the caller and held by reference, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.BillsDetailActivity;
import com.rallefen.hmdoctor.common.activity.PayCodeActivity;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConDetailChargeAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<ConsultChargeItem> mList;

    /**
     * Takes an untyped List and assigns it to a typed field without checking. An element that is
     * not a ConsultChargeItem fails with ClassCastException in getView, and a null list fails in
     * getCount.
     */
    public ConDetailChargeAdapter(Activity mActivity, List list) {
        this.mActivity = mActivity;
        this.mList = list;
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_condetailcharge_item,
				null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ConsultChargeItem item = mList.get(position);
        holder.text_creattime.setText("申请时间："+item.getCreateTime());
        // The amount is used as a number through doubleValue, so a row whose getActAmount returns
        // null throws here.
        holder.text_money_real.setText("¥"+ ComUtils.formatFloat(item.getActAmount().doubleValue()));
        holder.text_sick_name.setText("付款方："+item.getRelaName());
        holder.text_state.setText(item.getPayStatus());
        holder.text_billcode.setText("账单编号："+item.getBillCode()+"");
        holder.text_cost_type.setText("账单说明："+item.getBillDesc());
        // Pay status is compared as a String. "1" gives red text, with the button enabled only
        // while the consultation status is below 5; "2" gives green text and a disabled button;
        // anything else gives gray text and a disabled button. Example: "1" with status 5 gives
        // red text and a gray, disabled button.
        if("1".equals(item.getPayStatusId())){
            holder.text_state.setTextColor(mActivity.getResources().getColor(R.color.common_red));
            // Each branch sets both enabled state and background, so a recycled row never keeps
            // the previous row's button state.
            if (item.getConStatusId() < 5) {
                holder.btnApply.setEnabled(true);
                holder.btnApply.setBackgroundResource(R.drawable.btn_green);
            } else {
                holder.btnApply.setEnabled(false);
                holder.btnApply.setBackgroundResource(R.drawable.btn_light_gray);
            }
        }else if("2".equals(item.getPayStatusId())){
            holder.text_state.setTextColor(mActivity.getResources().getColor(R.color.common_green));
            holder.btnApply.setEnabled(false);
            holder.btnApply.setBackgroundResource(R.drawable.btn_light_gray);
        }else{
            holder.text_state.setTextColor(mActivity.getResources().getColor(R.color.common_gray));
            holder.btnApply.setEnabled(false);
            holder.btnApply.setBackgroundResource(R.drawable.btn_light_gray);
        }

        // Set on every bind so the click uses the item bound at this position, not the one the
        // recycled row last showed.
        holder.rl_botton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至账单详情页
                Intent intent = new Intent(mActivity,BillsDetailActivity.class);
                intent.putExtra("extra.billId",item.getBillId());
                // The consultation status is passed as an int under "extra.status".
                intent.putExtra("extra.status",item.getConStatusId());
                CommonUtils.startActivity(mActivity,intent);
                ComUtils.startTransition(mActivity);
            }
        });

        holder.btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//执行扫码支付页面
                Intent intent2 = new Intent(mActivity,PayCodeActivity.class);
                intent2.putExtra("extra.orderid",item.getSaleOrderId());
                intent2.putExtra("extra.billtype",item.getBillType());
                // The amount travels as its toString text rather than as a number.
                intent2.putExtra("extra.money",item.getActAmount().toString());
                intent2.putExtra("extra.saoyisao","扫一扫，向平台支付会诊费");
                CommonUtils.startActivity(mActivity,intent2);
                ComUtils.startTransition(mActivity);

            }
        });
        return convertView;
    }

    /**
     * Public widget fields, filled by xUtils injection in getView.
     */
    static class ViewHolder {
        @ViewInject(R.id.ll_botton_consultcharge_item)
        public LinearLayout rl_botton;

        @ViewInject(R.id.text_creattime)
        public TextView	text_creattime;
        @ViewInject(R.id.text_billcode)
        public TextView	text_billcode;
        @ViewInject(R.id.text_money_real)
        public TextView text_money_real;

        @ViewInject(R.id.text_status_consultcharge)
        public TextView text_state;

        @ViewInject(R.id.text_sick_name)
        public TextView text_sick_name;

        @ViewInject(R.id.text_cost_type)
        public TextView text_cost_type;

        @ViewInject(R.id.btn_apply_cdcharge)
        public Button	btnApply;
    }


}
