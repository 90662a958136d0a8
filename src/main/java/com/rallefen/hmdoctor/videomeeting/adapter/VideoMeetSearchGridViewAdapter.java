/*
 * Feeds a GridView with one filter group's options, drawing each option's name with a selected or
 * unselected background and text colour. The owner supplies the options through setList and the
 * visible cell count through setCount, and the grid draws positions 0 to count-1 of the list. Row
 * views are recycled through a holder that xutils fills by injection.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频会议筛选中一组选项的格子；每个选项按自己的选中状态显示。
 * getCount 返回 setCount 设定的数量（收起时只显示前几个）。
 */
public class VideoMeetSearchGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VideoMeetSearchItem> list;
    /**
     * Starts at 0, so the grid stays empty until setCount is called, even after setList.
     */
    private int count = 0;

    public VideoMeetSearchGridViewAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
    }

    public void setList(ArrayList<VideoMeetSearchItem> list) {
        // Keeps the caller's list itself, and neither setter calls notifyDataSetChanged, so the
        // owner must trigger a redraw after changing options or the count.
        this.list = list;
    }

    public void setCount(int count) {
        // count must not exceed the list size: with 5 options and count 6, getView(5) calls
        // list.get(5) and throws IndexOutOfBoundsException.
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the full list, not one limited by count.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout params are not
            // applied by inflate.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_searchgridview_item, null);
            holder = new GridViewHolder();
            // Fills the holder's @ViewInject field from the inflated view; storing the holder as
            // the tag lets recycled views skip this lookup.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        VideoMeetSearchItem item = list.get(position);
        holder.nameText.setText(item.getName());
        // Both branches set the background and the colour, so a recycled cell never keeps the look
        // of the option it showed before.
        if (item.isSelect()) {
            holder.nameText.setBackgroundResource(R.drawable.bg_search_down);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.t11));
        } else {
            holder.nameText.setBackgroundResource(R.drawable.bg_search_up);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.t10));
        }
        return convertView;
    }

    class GridViewHolder {
        @ViewInject(R.id.tv_name_searchgriditem)
        TextView nameText;
    }
}
