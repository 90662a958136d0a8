/*
 * Binds a RecyclerView of departments, each row showing one department name from a list shared by
 * reference with BaseRecyclerAdapter, which receives the same ArrayList in its constructor.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.DepartListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 科室列表适配器
 */
public class DepartListAdapter extends BaseRecyclerAdapter {
    private List<DepartListBean.DepartBean> list;

    public DepartListAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sendnotice_item, parent, false);
        // Registers this adapter as the row's click listener, so taps go to the click handling
        // BaseRecyclerAdapter provides rather than to a per-row listener.
        view.setOnClickListener(this);
        return new DepartViewHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder v, int position) {
        DepartViewHolder departViewHolder = (DepartViewHolder) v;
        DepartListBean.DepartBean depart = list.get(position);
        departViewHolder.nameText.setText(depart.getDeptName());
    }

    class DepartViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_notice)
        private TextView nameText;

        public DepartViewHolder(View view) {
            super(view);
            // xUtils fills nameText from the inflated row once, when the holder is created.
            x.view().inject(this, view);
        }
    }
}
