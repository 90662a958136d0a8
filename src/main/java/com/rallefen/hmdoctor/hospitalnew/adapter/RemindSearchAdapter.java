/*
 * Binds reminder search results, one row per RemindsBean from the list shared with
 * BaseRecyclerAdapter. Each row shows the title, an organisation name shortened by
 * MyTextUtils.maxEms and a department label. The all value fixed at construction decides whether
 * each row's bottom layout is shown. Row taps go to the parent's click handling through the view's
 * listener.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindsListBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemindSearchAdapter extends BaseRecyclerAdapter {

    /**
     * A value of 1 hides every row's bottom layout; any other value shows it. It is set only in
     * the constructor.
     */
    private int all;
    /**
     * Holds the same ArrayList given to the parent; elements must be RemindsBean for binding to
     * read them.
     */
    private List<RemindsListBean.RemindsBean> list;

    public RemindSearchAdapter(RecyclerView recyclerView, ArrayList list, int all) {
        super(recyclerView, list);
        this.all = all;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_searchnotice_item, parent, false);
        view.setOnClickListener(this);
        return new RemindSearchViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        RemindSearchViewHolder viewHolder = (RemindSearchViewHolder) holder;

        RemindsListBean.RemindsBean bean = list.get(position);

        viewHolder.nameText.setText(bean.getRemindTitle());
        // Organisation names are capped at 10 ems here and department names at 5 below.
        viewHolder.orgText.setText(MyTextUtils.maxEms(bean.getOrgName(), 10));

        // Type 2 reminders show a fixed label in place of the department name.
        if (bean.getRemindType() == 2) {
            viewHolder.departText.setText("我的院后提醒");
        } else {
            viewHolder.departText.setText(MyTextUtils.maxEms(bean.getDeptName(), 5));
        }

        // Both branches set visibility because a recycled row keeps its previous state.
        if (all == 1) {
            viewHolder.bottomLayout.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    class RemindSearchViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_name_notice)
        private TextView nameText;

        @ViewInject(R.id.tv_org_notice)
        private TextView orgText;

        @ViewInject(R.id.tv_depart_notice)
        private TextView departText;

        @ViewInject(R.id.layout_bottom)
        private LinearLayout bottomLayout;


        public RemindSearchViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
