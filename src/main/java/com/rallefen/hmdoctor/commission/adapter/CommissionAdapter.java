/*
 * Builds a commission history list that mixes section header rows with transaction rows for a
 * pinned-section list view. Each CommissionBean's type picks the row kind and also serves as the
 * view type, so ListView only hands getView a recycled row of the same layout. Transaction rows
 * show a two-decimal amount and an add or minus icon chosen by reType. They also show a progress
 * label colored by progressId and open one of two detail screens on tap. getView writes a zero
 * amount into any bean that lacks one.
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
import com.rallefen.hmdoctor.commission.view.PinnedSectionMyListView;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommissionAdapter extends BaseAdapter implements PinnedSectionMyListView.PinnedSectionCallback {
    private Context mContext;
    private List<CommissionBean> mList;

    /**
     * Keeps the caller's list by reference. mContext must be an Activity, because row taps cast it
     * to play the back transition.
     */
    public CommissionAdapter(Context mContext,List<CommissionBean> mList) {
        this.mContext = mContext;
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

    public CommissionBean getBean(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommissionBean bean = mList.get(position);
        // A null amount is replaced in the bean itself with zero, so later binds of the same bean
        // see 0 instead of null; setScale(2) then prints it as "0.00".
        if (bean.recargeAmount == null) {
            bean.recargeAmount = new BigDecimal(0.0);
        }
        LogUtil.i("----"+bean.reType+"--"+bean.progressName+"--"+bean.recargeAmount+"--"+bean.last_type+"--"+bean.type);
        // type 1 is a section header row
        if (bean.type == 1) {
            // Section rows use their own layout and only fill tvSection from sectionName. Casting
            // the recycled tag is sound because getItemViewType keeps section and transaction rows
            // in separate recycling pools.
            CommissionViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_com_detail_section,null);
                holder = new CommissionViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommissionViewHolder) convertView.getTag();
            }
            holder.tvSection.setText(bean.sectionName);
        } else {
            CommissionViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activity_commissiondetail_item, null);
                holder = new CommissionViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommissionViewHolder) convertView.getTag();
            }
            // The first row never shows the divider. After that, the divider is shown only when
            // the bean's last_type is 0 and is hidden for any other value.
            if (position == 0){
                holder.dividerLine.setVisibility(View.GONE);
            }
            else {
                if (bean.last_type == 0){
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }
                else {
                    holder.dividerLine.setVisibility(View.GONE);
                }
            }
            // For reType "1" only positive amounts get a "+" prefix: 12.5 shows as "+12.50", 0 as
            // "0.00" and -3 as "-3.00". The sign test compares the amount's floatValue, not the
            // BigDecimal itself.
            if ("1".equals(bean.reType)) {
                holder.imgIcon.setImageResource(R.mipmap.icon_com_add);
                if(bean.recargeAmount.floatValue() < 0){
                    holder.tvMoney.setText(bean.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                }else if(bean.recargeAmount.floatValue() == 0 ){
                    holder.tvMoney.setText(bean.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                } else{
                    holder.tvMoney.setText("+"+bean.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                }
            } else if ("2".equals(bean.reType)) {
                // For reType "2" the amount is printed as stored, with two decimals and no sign
                // added, so 8 shows as "8.00".
                holder.imgIcon.setImageResource(R.mipmap.icon_com_minus);
                holder.tvMoney.setText(bean.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
            }
            // Tapping a row with reType "1" opens CommissionDetailActivity3, and any other reType
            // opens CommissionDetailActivity. Both screens receive walletDetailId under
            // "extra.walletTraId".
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
            holder.textMsg.setText(bean.reDesc);
            holder.textDay.setText(bean.day);
            holder.textDtime.setText(bean.time);
            // progressId 3 grays the progress label; every other id uses the accent color. A null
            // progressName is shown as empty text.
            if (bean.progressId == 3){
                holder.textRechargeTime.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            }else {
                holder.textRechargeTime.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
            holder.textRechargeTime.setText(bean.progressName == null ? "" : bean.progressName);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each view type to lie between 0 and getViewTypeCount() - 1, so
        // bean.type must be 0 or 1 for row recycling to work.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        return getBean(position).type;
    }

    /**
     * Tells the pinned-section list view which row counts as a section. It answers true for
     * position 1 alone, independent of the bean at that position.
     */
    @Override
    public boolean isSectionPosition(int position) {
        return (position == 1) ? true : false;
    }

    /**
     * One holder class serves both the section layout and the transaction layout. Each kind of row
     * only reads the fields its branch of getView uses.
     */
    class CommissionViewHolder {
        @ViewInject(R.id.layout_item)
        LinearLayout layoutItem;

        @ViewInject(R.id.img_icon)
        ImageView imgIcon;

        @ViewInject(R.id.view_line)
        View dividerLine;

        @ViewInject(R.id.text_msg)
        TextView textMsg;

        @ViewInject(R.id.tv_section)
        TextView tvSection;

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
