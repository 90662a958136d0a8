/*
 * Binds DocBean items into doctor rows showing name, department, title and fee. Two adapter-wide
 * settings, roleFlag and state, are set from outside. Together with each bean's pay status they
 * decide whether the fee shows, which avatar is used and what the text colours are. The setters
 * only store the value, so rows change only when they are bound again.
 */
package com.rallefen.hmdoctor.remoteroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.remoteroom.bean.DocBean;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 查房医生列表
 */
public class RoomDocAdapter extends BaseRecyclerAdapter {
    /**
     * Defaults to 0 until setRoleFlag is called, which leaves the fee visible.
     */
    private int roleFlag;//角色
    /**
     * Defaults to 0 until setState is called, which falls in the fixed-style branch because 0 < 4.
     */
    private int state;//订单状态
    private Context mContext;

    public RoomDocAdapter(RecyclerView recyclerView, ArrayList data, Context mContext) {
        super(recyclerView, data);
        this.mContext = mContext;
    }

    /**
     * Only affects rows bound after this call; rows already on screen keep their old look until
     * rebound.
     */
    public void setRoleFlag(int roleFlag) {
        this.roleFlag = roleFlag;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_doc_item, parent, false);
        view.setOnClickListener(this);
        return new DocViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DocViewHolder holder = (DocViewHolder) viewHolder;
        // The list must hold DocBean objects, or the cast throws.
        DocBean bean = (DocBean) getList().get(position);

        holder.doctorNameView.setText(bean.getDoctorName());
        holder.deptView.setText(bean.getDeptName());
        holder.titleView.setText(bean.getTitleName());
        // Price must be non-null; it rounds half up, 12.345 shows as "¥12.35". The text is set
        // even when the fee view is hidden.
        holder.feeView.setText("¥" + bean.getPrice().setScale(2, RoundingMode.HALF_UP).toString());

        //角色为1时不显示价格
        if (roleFlag == 1) {
            holder.feeView.setVisibility(View.GONE);
        } else {
            holder.feeView.setVisibility(View.VISIBLE);
        }
        //订单状态小于4时，头像和文字使用固定样式
        if (state < 4) {
            holder.avatarView.setImageResource(R.mipmap.con_doc);
            holder.doctorNameView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            holder.deptView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            // Example: with state 3 and pay status 1, the name, title and department use t10 and
            // the fee uses t30. With any pay status other than 1 or 2, no fee colour is set, so
            // the view keeps the colour from its previous binding.
            if (bean.getPayStatusId() == 1) {
                holder.feeView.setTextColor(ContextCompat.getColor(mContext, R.color.t30));
            } else if (bean.getPayStatusId() == 2) {
                holder.feeView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            }
        } else {//否则按付款状态显示
            // For state 4 or above with a pay status other than 1 or 2, neither branch runs, so
            // the recycled row keeps its earlier avatar and colours.
            if (bean.getPayStatusId() == 1) {//待付款：灰色文字
                holder.avatarView.setImageResource(R.mipmap.icon_doc_gray);
                holder.doctorNameView.setTextColor(ContextCompat.getColor(mContext, R.color.t20));
                holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.t20));
                holder.deptView.setTextColor(ContextCompat.getColor(mContext, R.color.t20));
                holder.feeView.setTextColor(ContextCompat.getColor(mContext, R.color.t20));
            } else if (bean.getPayStatusId() == 2) {//已付款，黑色文字
                holder.avatarView.setImageResource(R.mipmap.con_doc);
                holder.doctorNameView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
                holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
                holder.deptView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
                holder.feeView.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            }
        }
    }

    /**
     * 医生列表ViewHolder
     */
    class DocViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_doc)
        private ImageView avatarView;

        @ViewInject(R.id.tv_docname)
        private TextView doctorNameView;

        @ViewInject(R.id.tv_docjob)
        private TextView titleView;

        @ViewInject(R.id.tv_docdepart)
        private TextView deptView;

        @ViewInject(R.id.tv_money)
        private TextView feeView;

        public DocViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

}
