/*
 * Lists imaging studies: each row shows the modality, the study description, date and time joined
 * by a space, and the series count in parentheses. Rows come from the base adapter's data list
 * cast to MedVideoListBean.MedvideoBean, and whole-row taps go to the adapter's own click
 * listener.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.MedVideoListBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MedVideoAdapter extends BaseRecyclerAdapter {

    public MedVideoAdapter(RecyclerView recyclerView, ArrayList datas) {
        super(recyclerView, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_filedata_item, parent, false);
        view.setOnClickListener(this);
        return new MedVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MedVideoViewHolder hodler = (MedVideoViewHolder) holder;
        final MedVideoListBean.MedvideoBean bean = (MedVideoListBean.MedvideoBean) getDataList().get(position);
        hodler.modalityText.setText(bean.getModality());//检查种类
        hodler.descText.setText(bean.getStudyDesc());//检查描述
        hodler.dateText.setText(bean.getStudyDate() + " " + bean.getStudyTime());
        // Example: a series count of 3 shows as "(3个序列）".
        hodler.seriesCountText.setText("(" + bean.getSeriesCount() + "个序列）");
    }

    class MedVideoViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView modalityText;

        @ViewInject(R.id.tv_date)
        private TextView dateText;

        @ViewInject(R.id.tv_msg)
        private TextView descText;

        @ViewInject(R.id.tv_num)
        private TextView seriesCountText;

        public MedVideoViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

}
