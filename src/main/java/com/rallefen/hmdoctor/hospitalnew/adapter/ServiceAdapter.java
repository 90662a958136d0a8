/*
 * Lists services that can be pushed, one row per RecsBean, showing an icon chosen by service type,
 * the type name, a price and a single-choice check mark. selectIndex marks the chosen row.
 * setSelectIndex only stores it, so the caller must refresh the adapter to redraw the marks. Row
 * taps reach BaseRecyclerAdapter through the view's click listener.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooseServiceBean;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceAdapter extends BaseRecyclerAdapter {

    private List<ChooseServiceBean.RecsBean> list;
    /**
     * -1 selects no row, since no position matches it; an index past the end also marks nothing.
     */
    private int selectIndex = -1;

    /**
     * No refresh happens here; the check marks move only when rows are rebound.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public ServiceAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pushservice_item, parent, false);
        view.setOnClickListener(this);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceViewHolder viewHolder = (ServiceViewHolder) holder;

        ChooseServiceBean.RecsBean recsBean = list.get(position);

        //设置服务类型
        if (recsBean.getInhosServicetypeId() == 1) {
            viewHolder.servicePic.setImageResource(R.mipmap.iv_service_pic);
        } else if (recsBean.getInhosServicetypeId() == 2) {
            viewHolder.servicePic.setImageResource(R.mipmap.iv_service_video);
        } else {
            viewHolder.servicePic.setImageResource(R.mipmap.iv_service_phone);
        }

        //设置选中
        if (selectIndex == position) {
            viewHolder.selectIcon.setImageResource(R.mipmap.btn_checkbox_checked);
        } else {
            viewHolder.selectIcon.setImageResource(R.mipmap.btn_checkbox_normal);
        }

        //设置内容
        viewHolder.nameText.setText(recsBean.getInhosServicetypeName());
        // setScale(2) pads 12.5 to "¥12.50/次". A price with more than two
        // decimals rounds half up: 12.345 shows as "¥12.35/次".
        viewHolder.priceText.setText("¥" + recsBean.getPrice().setScale(2, RoundingMode.HALF_UP).toString() + "/次");
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_service_pic)
        private ImageView servicePic;

        @ViewInject(R.id.tv_name)
        private TextView nameText;

        @ViewInject(R.id.iv_select)
        private ImageView selectIcon;

        @ViewInject(R.id.tv_price)
        private TextView priceText;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
