/*
 * Shows the notices sent for one stay, one row per notice with its main title and "发送时间：" followed
 * by the send time. Each row view registers the adapter as its click listener, so tap handling is
 * left to BaseRecyclerAdapter.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NoticeDetailAdapter extends BaseRecyclerAdapter {

    private Context mContext;
    /**
     * The same list object passed to the base adapter, kept here with its element type so
     * onBindViewHolder reads NoticesBean without a cast.
     */
    private List<NoticeHisDetailBean.InhoseBean.NoticesBean> list;

    public NoticeDetailAdapter(RecyclerView host, ArrayList list, Context context) {
        super(host, list);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_noticehisdetail_item, parent, false);
        view.setOnClickListener(this);
        return new NoticeDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rh, int i) {
        NoticeDetailViewHolder holder = (NoticeDetailViewHolder) rh;
        NoticeHisDetailBean.InhoseBean.NoticesBean bean = list.get(i);
        holder.titleText.setText(bean.getMainTitle());
        // The send time is shown as received, with only the label put in front.
        holder.contentText.setText("发送时间："+bean.getSendTime());
    }

    class NoticeDetailViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_title_notice)
        private TextView titleText;

        @ViewInject(R.id.tv_content_notice)
        private TextView contentText;

        public NoticeDetailViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
