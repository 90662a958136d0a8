/*
 * Renders commission search results as flat rows in the same item layout the detail list uses,
 * without section headers or dividers. getView binds each CommissionBean to a cached holder and
 * picks the add or minus icon from reType. It prints the amount with two decimals and attaches a
 * tap handler that routes to one of two detail screens by reType.
 */
package com.rallefen.hmdoctor.commission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailActivity3;
import com.rallefen.hmdoctor.commission.bean.CommissionBean;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Flat list of commission records, each row opening a detail screen. It is created with an empty
 * list, which setList replaces.
 */
public class CommissionSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommissionBean> mList;

    /**
     * mContext must be an Activity, since row taps cast it to run the back transition.
     */
    public CommissionSearchAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    /** Replaces the rows without notifying the view; the caller calls notifyDataSetChanged. */
    public void setList(List<CommissionBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Typed counterpart of getItem. Like List.get, it throws IndexOutOfBoundsException for a
     * position outside the current list.
     */
    public CommissionBean getBean(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // recargeAmount is formatted directly, so every bean given to this adapter must carry a
        // non-null amount.
        CommissionSearchHolder holder = null;
        final CommissionBean bean = mList.get(position);
        // Inflate and inject only when no row is recycled; a recycled row hands back its holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activity_commissiondetail_item, null);
            holder = new CommissionSearchHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommissionSearchHolder) convertView.getTag();
        }
        // reType "1" shows the add icon and "2" shows the minus icon. Unlike CommissionAdapter, no
        // "+" is put in front of the amount.
        if ("1".equals(bean.reType)) {
            holder.imgIcon.setImageResource(R.mipmap.icon_com_add);
        } else if ("2".equals(bean.reType)) {
            holder.imgIcon.setImageResource(R.mipmap.icon_com_minus);
        }
        // The listener is replaced on every bind, so a recycled row opens the record it now shows.
        // reType "1" goes to CommissionDetailActivity3 and anything else to
        // CommissionDetailActivity, with walletDetailId passed as "extra.walletTraId".
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(bean.reType)) {
                    Intent intent = new Intent(mContext, CommissionDetailActivity3.class);
                    intent.putExtra("extra.walletTraId", bean.walletDetailId);
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition((Activity) mContext);
                } else {
                    Intent intent = new Intent(mContext, CommissionDetailActivity.class);
                    intent.putExtra("extra.walletTraId", bean.walletDetailId);
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
            }
        });
        // setScale(2) pads, so 5 becomes "5.00". An amount with more than two decimals is
        // rounded half up: 12.345 shows as "12.35".
        holder.tvMoney.setText(bean.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
        holder.textMsg.setText(bean.reDesc);
        holder.textDay.setText(bean.day);
        holder.textDtime.setText(bean.time);
        // A null progressName is shown as empty text rather than the word null.
        holder.textRechargeTime.setText(bean.progressName == null ? "" : bean.progressName);
        return convertView;
    }

    /**
     * Caches the row's views, found by xUtils injection from the annotated ids.
     */
    class CommissionSearchHolder {
        @ViewInject(R.id.layout_item)
        LinearLayout layoutItem;
        @ViewInject(R.id.img_icon)
        ImageView imgIcon;
        @ViewInject(R.id.text_msg)
        TextView textMsg;
        @ViewInject(R.id.tv_money)
        TextView tvMoney;
        @ViewInject(R.id.text_day)
        TextView textDay;
        @ViewInject(R.id.text_dtime)
        TextView textDtime;
        @ViewInject(R.id.text_rechargeTime)
        TextView textRechargeTime;
    }

}
