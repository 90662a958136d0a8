/*
 * Feeds a pinned-section list with a flat list of commission records, where each record's type
 * picks its row: 1 gives a pinned section header showing sectionName, and any other value gives a
 * transaction row. getView inflates or reuses a row and binds its ViewHolder through xUtils
 * injection. It then fills the amount, icon, divider and status from the record. Tapping a
 * transaction row opens one of two detail activities with the record's walletDetailId, and the
 * context must be an Activity for the transition call.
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
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommissionDetailAdapter extends BaseAdapter implements PinnedSectionMyListView.PinnedSectionListAdapter {

    private Context mContext;
    /**
     * Kept by reference, not copied; after changing it the owner must call notifyDataSetChanged so
     * that counts and rows match.
     */
    private List<CommissionBean> mList;

    public CommissionDetailAdapter(Context mContext, List<CommissionBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CommissionBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, header and transaction, so ListView expects getItemViewType to
        // return only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final CommissionBean item = getItem(position);

        // The record's own type is used as the view type, so the data must hold 0 or 1 here;
        // ListView cannot recycle rows for a value outside that range.
        return item.type;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CommissionBean item = mList.get(position);
        // A missing amount becomes zero in the record itself, so the floatValue and setScale calls
        // below never see null.
        if (item.recargeAmount == null) {
            item.recargeAmount = new BigDecimal(0.00);
        }
        LogUtil.i("----" + item.reType + "--" + item.progressName + "--" + item.recargeAmount + "--" + item.last_type + "--" + item.type);

        if (item.type == 1) {
            ViewHolder holder;
            // ListView only passes back a view of the same view type, so the holder in its tag
            // matches this layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_com_detail_section, null);
                holder = new ViewHolder();
                // Injection fills the holder's @ViewInject fields that exist in this layout;
                // header rows use only section.
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.section.setText(item.sectionName);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activity_commissiondetail_item, null);
                holder = new ViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden on the first row and shown elsewhere only when last_type is 0.
            if (position == 0) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                if (item.last_type == 0) {
                    holder.view_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_line.setVisibility(View.GONE);
                }
            }
            if ("1".equals(item.reType)) {//收入
                holder.img_icon.setImageResource(R.mipmap.icon_com_add);
                // Amounts are rounded half up to two decimal places. Positive income gets a "+", for example 12.5
                // becomes "+12.50". Zero and negative amounts are shown unchanged.
                if(item.recargeAmount.floatValue()<0){
                    holder.tv_money.setText(item.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                }else if(item.recargeAmount.floatValue()==0){
                    holder.tv_money.setText(item.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                }else{
                    holder.tv_money.setText("+" + item.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
                }
            } else if ("2".equals(item.reType)) {//支出
                holder.img_icon.setImageResource(R.mipmap.icon_com_minus);
                // Expenses get no added sign, so any minus comes from the data; for example,
                // -8.125 rounds half up to "-8.13".
                holder.tv_money.setText(item.recargeAmount.setScale(2, RoundingMode.HALF_UP).toString());
            }

            // The listener is set on every bind, so a recycled row opens the record now at this
            // position, not the one it showed before.
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reType "1" opens CommissionDetailActivity3 and every other value opens
                    // CommissionDetailActivity, both with walletDetailId under
                    // "extra.walletTraId".
                    if ("1".equals(item.reType)) {
                        Intent intent = new Intent(mContext, CommissionDetailActivity3.class);
                        intent.putExtra("extra.walletTraId", item.walletDetailId);
                        CommonUtils.startActivity(mContext, intent);
                        // The cast throws ClassCastException unless the adapter was built with an
                        // Activity context.
                        ComUtils.startTransition((Activity) mContext);
                    } else {
                        Intent intent = new Intent(mContext, CommissionDetailActivity.class);
                        intent.putExtra("extra.walletTraId", item.walletDetailId);
                        CommonUtils.startActivity(mContext, intent);
                        ComUtils.startTransition((Activity) mContext);
                    }
                }
            });
            holder.text_msg.setText(item.reDesc);
            holder.text_day.setText(item.day);
            holder.text_time.setText(item.time);

            // Status text is gray when progressId is 3 and accent-colored otherwise; the color is
            // set on every bind, so a recycled row never keeps its old color.
            if (item.progressId == 3) {
                holder.text_rechargeTime.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            } else {
                holder.text_rechargeTime.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
            holder.text_rechargeTime.setText(item.progressName == null ? "" : item.progressName);
        }

        return convertView;
    }


    /**
     * One holder class serves both layouts; each instance is bound to one inflated row and stored
     * as that row's tag.
     */
    class ViewHolder {
        @ViewInject(R.id.layout_item)
        LinearLayout layout_item;
        @ViewInject(R.id.tv_section)
        TextView section;
        @ViewInject(R.id.view_line)
        View view_line;
        @ViewInject(R.id.text_msg)
        TextView text_msg;
        @ViewInject(R.id.text_day)
        TextView text_day;
        @ViewInject(R.id.text_dtime)
        TextView text_time;
        @ViewInject(R.id.tv_money)
        TextView tv_money;
        @ViewInject(R.id.text_rechargeTime)
        TextView text_rechargeTime;
        @ViewInject(R.id.img_icon)
        ImageView img_icon;
    }
}
