/*
 * Shows notices as a plain list of titles, one row per MineNoticesBean from the list shared with
 * BaseRecyclerAdapter. Each row view uses the adapter itself as its click listener, so taps are
 * handled by the parent class, and binding sets only the title text.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MineNoticeListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SendNoticeAdapter extends BaseRecyclerAdapter {

    /**
     * Holds the same ArrayList passed to the parent; elements must be MineNoticesBean, because
     * binding reads them as that type.
     */
    private List<MineNoticeListBean.MineNoticesBean> list;

    public SendNoticeAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sendnotice_item, parent, false);
        // Passing the adapter as listener means BaseRecyclerAdapter implements
        // View.OnClickListener and handles the tap.
        view.setOnClickListener(this);
        return new SendNoticeViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MineNoticeListBean.MineNoticesBean bean = list.get(position);
        SendNoticeViewHolder viewHolder = (SendNoticeViewHolder) holder;
        viewHolder.nameText.setText(bean.getMainTitle());
    }

    class SendNoticeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_name_notice)
        private TextView nameText;

        public SendNoticeViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
