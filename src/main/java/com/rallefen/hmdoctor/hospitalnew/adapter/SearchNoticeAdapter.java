/*
 * Binds notice search results, one row per NoticesBean from a raw list shared with
 * BaseRecyclerAdapter, using the same title, organisation and department layout as the reminder
 * search. Three flags shape each row. all, fixed at construction, hides the bottom layout when it
 * is 1. isShow swaps the more icon for a checkbox. batchChecked checks or clears every checkbox at
 * once. The setters only store the flags, so the caller must refresh the adapter to see a change.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchNoticeBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchNoticeAdapter extends BaseRecyclerAdapter {

    /**
     * Raw list; each element is cast to NoticesBean at bind time, so an element of any other type
     * fails there.
     */
    private ArrayList list;
    private boolean isShow;
    /**
     * Applies to all rows alike and there is no per-row checked state, so a box toggled by hand is
     * reset to this value the next time its row is bound.
     */
    private boolean batchChecked;
    private int all;

    public void setBatchChecked(boolean batchChecked) {
        this.batchChecked = batchChecked;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public SearchNoticeAdapter(RecyclerView recyclerView, ArrayList list, int all) {
        super(recyclerView, list);
        this.list = list;
        this.all = all;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_searchnotice_item, parent, false);
        view.setOnClickListener(this);
        return new SearchNoticeViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchNoticeViewHolder viewHolder = (SearchNoticeViewHolder) holder;

        SearchNoticeBean.NoticesBean bean = (SearchNoticeBean.NoticesBean) list.get(position);

        viewHolder.nameText.setText(bean.getMainTitle());
        viewHolder.orgText.setText(MyTextUtils.maxEms(bean.getOrgName(), 10));

        // Type 2 notices show a fixed label instead of a department name, which is shortened to 5
        // ems otherwise.
        if (bean.getNoticeType() == 2) {
            viewHolder.departText.setText("我的须知");
        } else {
            viewHolder.departText.setText(MyTextUtils.maxEms(bean.getDeptName(), 5));
        }

        if (all == 1) {
            viewHolder.bottomLayout.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLayout.setVisibility(View.VISIBLE);
        }

        // Selection mode and normal mode exclude each other: exactly one of the checkbox and the
        // more icon is visible.
        if (isShow) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
        }

        if (batchChecked) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    class SearchNoticeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_name_notice)
        private TextView nameText;

        @ViewInject(R.id.tv_org_notice)
        private TextView orgText;

        @ViewInject(R.id.tv_depart_notice)
        private TextView departText;

        @ViewInject(R.id.layout_bottom)
        private LinearLayout bottomLayout;

        @ViewInject(R.id.img_more)
        private ImageView moreIcon;

        @ViewInject(R.id.ck_batch_item)
        private CheckBox checkBox;

        public SearchNoticeViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
