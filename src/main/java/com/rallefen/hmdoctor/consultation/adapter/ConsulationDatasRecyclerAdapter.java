/*
 * Shows ConsulationDatasItem rows in a RecyclerView. The same list is handed to
 * BaseRecyclerAdapter and also kept here for binding. Each row's title, time, picture, line and
 * video views are toggled from the item type. Each created row registers this adapter as its click
 * listener, so clicks go to the onClick this class inherits. The last row always shows its bottom
 * line, whatever its type.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsulationDatasRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Binding reads this field, not the base class's copy, so both must refer to the same list for
     * positions to match.
     */
    private ArrayList<ConsulationDatasItem> datas;
    private ImageLodUtil imageLoader;
    private Activity mActivity;

    public ConsulationDatasRecyclerAdapter(RecyclerView recyclerView, ArrayList<ConsulationDatasItem> datas, Context mContext) {
        super(recyclerView, datas);
        this.datas = datas;
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        this.mActivity = (Activity) mContext;
        imageLoader=new ImageLodUtil(mActivity, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        // The row is inflated against the parent for its layout params, but not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_consulationdatas_item, parent, false);
        // The listener is set once per created holder rather than on each bind, so recycled rows
        // keep it.
        view.setOnClickListener(this);
        return new DatasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DatasViewHolder viewHolder = (DatasViewHolder) holder;
        ConsulationDatasItem consulationDatasItem = datas.get(position);
        imageLoader.loadImage(viewHolder.picView, consulationDatasItem.fileId);
        // The top line is cleared before the switch so that a type outside 1 to 3 does not keep a
        // line from its previous binding. The other views get no such reset.
        viewHolder.topLine.setVisibility(View.GONE);
        switch (consulationDatasItem.type) {
            // Type-1 rows show their top line even at position 0, unlike the ListView adapter.
            case 1:
                viewHolder.topLine.setVisibility(View.VISIBLE);
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
                viewHolder.title1Text.setText(consulationDatasItem.title1);
                viewHolder.title1Text.setVisibility(View.VISIBLE);
                viewHolder.title2Text.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.GONE);
                viewHolder.picView.setVisibility(View.GONE);
                viewHolder.videoBgLayout.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.topLine.setVisibility(View.GONE);
                viewHolder.bottomLine.setVisibility(View.GONE);
                viewHolder.title2Text.setText(consulationDatasItem.title2);
                viewHolder.timeText.setText(consulationDatasItem.time);
                viewHolder.title1Text.setVisibility(View.GONE);
                viewHolder.title2Text.setVisibility(View.VISIBLE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.picView.setVisibility(View.VISIBLE);
                // A fileType of 4 shows the video background layout; other values hide it.
                if (consulationDatasItem.fileType==4) {
                    viewHolder.videoBgLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoBgLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                viewHolder.topLine.setVisibility(View.GONE);
                viewHolder.bottomLine.setVisibility(View.GONE);
                viewHolder.timeText.setText(consulationDatasItem.time);
                // INVISIBLE keeps the empty title's space while hiding it.
                viewHolder.title1Text.setVisibility(View.INVISIBLE);
                viewHolder.title2Text.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.picView.setVisibility(View.VISIBLE);
                if (consulationDatasItem.fileType==4) {
                    viewHolder.videoBgLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoBgLayout.setVisibility(View.GONE);
                }
                break;
        }

        // This runs after the switch, so it overrides the GONE that types 2 and 3 set. With 5
        // items, position 4 shows its bottom line whatever its type. Earlier rows need no reset
        // here because every case sets bottomLine itself.
        if (position == (datas.size() - 1)) {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views are injected in the constructor, so a holder is ready as soon as onCreateViewHolder
     * returns it.
     */
    static class DatasViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.view_line1_condatai)
        View topLine;
        @ViewInject(R.id.view_line2_condatai)
        View bottomLine;
        @ViewInject(R.id.tv_title1_condatai)
        TextView title1Text;
        @ViewInject(R.id.tv_title2_condatai)
        TextView title2Text;
        @ViewInject(R.id.tv_title3_condatai)
        TextView timeText;
        @ViewInject(R.id.iv_pic_condatai)
        ImageView picView;
        @ViewInject(R.id.rl_video_bg)
        RelativeLayout videoBgLayout;

        public DatasViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
