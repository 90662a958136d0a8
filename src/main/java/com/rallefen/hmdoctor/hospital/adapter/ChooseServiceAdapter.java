/*
 * Backs a multi-select list of services. getView inflates a row or reuses one through the
 * ViewHolder stored as the view's tag. It fills the icon, check box, name and price from the
 * RecsBean at that position and binds a click that flips the bean's checked flag and redraws the
 * list. Selection lives only in the beans, so the list returned by getList carries it to the
 * caller.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooseServiceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可推送的服务列表，可多选：点一行切换该行的选中状态（RecsBean.isChecked），
 * 提交时由界面取 getList() 中选中的各项，连同其数量一起推送。
 */
public class ChooseServiceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChooseServiceBean.RecsBean> list = new ArrayList<>();

    public ChooseServiceAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it reach the
     * adapter.
     */
    public List<ChooseServiceBean.RecsBean> getList() {
        return list;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setList(List<ChooseServiceBean.RecsBean> list) {
        // The given list is kept as it is, and this method does not call notifyDataSetChanged, so
        // callers must trigger the redraw themselves.
        this.list = list == null ? new ArrayList<ChooseServiceBean.RecsBean>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_pushservice_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // Reused rows carry their holder as the tag that the ViewHolder constructor sets.
            holder = (ViewHolder) convertView.getTag();
        }
        final ChooseServiceBean.RecsBean bean = list.get(position);

        //服务类型 1图文 2视频 其他电话
        if (bean.getInhosServicetypeId() == 1) {
            holder.servicePic.setImageResource(R.mipmap.iv_service_pic);
        } else if (bean.getInhosServicetypeId() == 2) {
            holder.servicePic.setImageResource(R.mipmap.iv_service_video);
        } else {
            holder.servicePic.setImageResource(R.mipmap.iv_service_phone);
        }
        // The check icon is set on every bind so a reused row never shows the previous item's
        // state.
        holder.selectIcon.setImageResource(bean.isChecked() ? R.mipmap.btn_checkbox_checked : R.mipmap.btn_checkbox_normal);
        // feeName is preferred; the service type name is used when feeName is null.
        holder.nameText.setText(bean.getFeeName() != null ? bean.getFeeName() : bean.getInhosServicetypeName());
        // Example: a price of 12.5 shows as ¥12.50/次, and a null price leaves the text empty.
        holder.priceText.setText(bean.getPrice() == null ? "" : "¥" + bean.getPrice().setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toString() + "/次");

        // The listener is rebound on each bind so it captures this position's bean rather than the
        // one from a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setChecked(!bean.isChecked());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView selectIcon;
        ImageView servicePic;
        TextView nameText;
        TextView priceText;

        ViewHolder(View view) {
            selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            servicePic = (ImageView) view.findViewById(R.id.iv_service_pic);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            view.setTag(this);
        }
    }
}
