/*
 * Binds DocBean rows into view_doc_item cards for a RecyclerView, filling in name, department,
 * title and a formatted price. Two adapter-wide fields, roleFlag and state, are set from outside
 * and decide how every row is drawn: roleFlag 1 hides the price, and state picks either normal or
 * gray styling. They are read only during binding, so rows already on screen keep their old look
 * until they are bound again.
 */
package com.rallefen.hmdoctor.remotebtype.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.remoteroom.bean.DocBean;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DocAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * A value of 1 hides the price on every row; any other value shows it.
     */
    private int roleFlag;
    /**
     * Below 5 gives the con_doc avatar with normal colours; 5 or more grays out the avatar and all
     * text. Within the normal range, only 2 changes the price colour, to t30.
     */
    private int state;
    public void setState(int state) {this.state = state;}
    public void setRoleFlag(int roleFlag) {this.roleFlag = roleFlag;}
    public DocAdapter(RecyclerView recyclerView, ArrayList<DocBean> data, Context mContext) {
        super(recyclerView, data);
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing parent with attachToRoot false keeps the item's layout params but leaves
        // attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_doc_item, parent, false);
        // The adapter itself is the click listener for the whole card, so one listener instance
        // serves every row.
        view.setOnClickListener(this);

        return new DocHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocHolder viewholder = (DocHolder) holder;
        // The base class keeps the list loosely typed, so this cast relies on the constructor
        // having been given DocBean items.
        final DocBean item = (DocBean) getDataList().get(position);
        viewholder.nameText.setText(item.getDoctorName());
        viewholder.deptText.setText(item.getDeptName());
        viewholder.titleText.setText(item.getTitleName());
        // (char) 165 is '¥'. setScale(2) rounds half up, so 12.345 shows as "¥12.35";
        // 12.5 shows as "¥12.50". A null price throws
        // NullPointerException.
        viewholder.priceText.setText("" + (char) 165 + item.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
        // Visibility is set in both branches because holders are reused, and a hidden price from
        // an earlier bind would otherwise carry over.
        if (roleFlag == 1) {
            viewholder.priceText.setVisibility(View.GONE);
        } else {
            viewholder.priceText.setVisibility(View.VISIBLE);
        }
        // Every branch sets the avatar and all four text colours, so a recycled holder never keeps
        // styling from another state. For example, state 2 gives con_doc with t10 text and a t30
        // price, and state 5 gives icon_doc_gray with t20 everywhere.
        if (state < 5) {
            viewholder.avatar.setImageResource(R.mipmap.con_doc);
            viewholder.nameText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t10));
            viewholder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t10));
            viewholder.deptText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t10));
            if (state == 2) {
                viewholder.priceText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t30));
            } else {
                viewholder.priceText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t10));
            }
        } else {
            viewholder.avatar.setImageResource(R.mipmap.icon_doc_gray);
            viewholder.nameText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t20));
            viewholder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t20));
            viewholder.deptText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t20));
            viewholder.priceText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.t20));
        }
    }

    class DocHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_doc)
        private ImageView avatar;                              //头像
        @ViewInject(R.id.tv_docname)
        private TextView nameText;                              //名字
        @ViewInject(R.id.tv_docjob)
        private TextView titleText;                               //职称
        @ViewInject(R.id.tv_docdepart)
        private TextView deptText;                                //科室
        @ViewInject(R.id.tv_money)
        private TextView priceText;                              //价格

        public DocHolder(View itemView) {
            super(itemView);
            // Injection runs here, before onBindViewHolder reads any of the fields.
            x.view().inject(this, itemView);
        }
    }
}
