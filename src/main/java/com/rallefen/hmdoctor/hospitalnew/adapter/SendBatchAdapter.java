/*
 * Lists notices for batch sending, one row per MineNoticesBean showing its title and a checkbox.
 * The checkbox keeps no per-row state: every bind sets it from batchChecked, so calling
 * setBatchChecked and then refreshing the adapter checks or clears all rows together. Row taps are
 * routed to BaseRecyclerAdapter through the view's click listener.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MineNoticeListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SendBatchAdapter extends BaseRecyclerAdapter {

    /**
     * Holds the same ArrayList given to the parent; elements must be MineNoticesBean for binding
     * to read them.
     */
    private List<MineNoticeListBean.MineNoticesBean> list;
    private boolean batchChecked;

    /**
     * Only stores the flag; rows change when they are next bound.
     */
    public void setBatchChecked(boolean batchChecked) {
        this.batchChecked = batchChecked;
    }

    public SendBatchAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sendbatch_item, parent, false);
        view.setOnClickListener(this);
        return new SendBatchViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        MineNoticeListBean.MineNoticesBean bean = list.get(position);

        SendBatchViewHolder viewHolder = (SendBatchViewHolder) holder;
        // Set in both branches because a recycled row would otherwise keep its old checked state.
        if (batchChecked) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.titleText.setText(bean.getMainTitle());
    }

    class SendBatchViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_batch_item)
        private TextView titleText;

        @ViewInject(R.id.ck_batch_item)
        private CheckBox checkBox;

        public SendBatchViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
