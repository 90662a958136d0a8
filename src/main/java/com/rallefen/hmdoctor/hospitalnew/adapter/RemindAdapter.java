/*
 * Lists the reminders to be sent after discharge, one row per EventsBean in the list handed to the
 * constructor, which the adapter shares with its BaseRecyclerAdapter parent. Each row shows a
 * timing line, the reminder text and a delete icon whose visibility follows deleteVisible at bind
 * time. Tapping the icon removes that entry from the shared list, refreshes every row and passes
 * the shortened list to the OnRemindDeleteListener.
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
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemindAdapter extends BaseRecyclerAdapter {

    /**
     * Read only while binding; the setter triggers no refresh, so a change shows once the rows are
     * rebound.
     */
    private boolean deleteVisible;
    private OnRemindDeleteListener listener;

    private List<EventsBean> list;

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    /**
     * The raw ArrayList is stored in the typed field, so its elements must be EventsBean for the
     * read in binding to succeed.
     */
    public RemindAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.list = list;
    }

    /**
     * The listener given here is the one the delete icon notifies after it removes an item.
     */
    public RemindAdapter(RecyclerView recyclerView, ArrayList list, OnRemindDeleteListener listener) {
        super(recyclerView, list);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_reminddetail_item, parent, false);
        // The adapter is passed as the row's click listener, so BaseRecyclerAdapter implements
        // View.OnClickListener and handles taps on the whole row.
        view.setOnClickListener(this);
        return new RemindViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RemindViewHolder viewHolder = (RemindViewHolder) holder;
        final EventsBean bean = list.get(position);

        // With remindTime 3 and unit name "天", the line reads "出院后3天，向患者发送：".
        viewHolder.timeText.setText("出院后" + bean.getRemindTime() + bean.getTimeUnitName() + "，向患者发送：");
        viewHolder.contentText.setText(bean.getRemindComment());

        if (deleteVisible) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // A new handler replaces the old one on each bind, so a recycled row always removes the
        // position it was last bound to.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //移除
                list.remove(position);
                notifyDataSetChanged();
                // The same list object that was just shortened is handed over, after the refresh
                // has already been requested.
                listener.onRemoved(list);
            }
        });
    }

    public interface OnRemindDeleteListener {
        public void onRemoved(List<EventsBean> list);
    }

    class RemindViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_time_item)
        private TextView timeText;

        @ViewInject(R.id.tv_content_item)
        private TextView contentText;

        @ViewInject(R.id.img_delete)
        private ImageView deleteIcon;

        public RemindViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
