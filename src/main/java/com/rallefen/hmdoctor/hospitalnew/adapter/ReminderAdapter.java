/*
 * Shows a list of reminders, one row per reminder, with only its title. Each row view registers
 * the adapter as its click listener, so handling a tap is left to BaseRecyclerAdapter and any
 * listener set on it.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MineRemindListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  提醒适配器
 */
public class ReminderAdapter extends BaseRecyclerAdapter {

    /**
     * The same list object given to the base adapter, kept typed so binding reads MineRemindsBean
     * without a cast.
     */
    private List<MineRemindListBean.MineRemindsBean> list;

    public ReminderAdapter(RecyclerView host, ArrayList list) {
        super(host, list);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sendnotice_item, parent, false);
        view.setOnClickListener(this);
        return new ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rh, int i) {
        ReminderViewHolder holder = (ReminderViewHolder) rh;
        MineRemindListBean.MineRemindsBean bean = list.get(i);
        // Only the title is bound; the bean's other fields are not shown in the row.
        holder.nameText.setText(bean.getRemindTitle());
    }

    class ReminderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_notice)
        private TextView nameText;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
