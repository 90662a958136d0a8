/*
 * Shows the names of DataTypeItem entries in a grid. The chosen position is drawn with the down
 * background and t11 text, and the others with the up background and t10. The caller sets the
 * list, the cell count and the chosen position, then refreshes the grid itself, because none of
 * the setters notify it.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.bean.DataTypeItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid of the data types of one group. getCount returns the count set by the caller (6 while the
 * group is collapsed), and the item at selectIndex is drawn selected (-1 for none).
 */
public class DataTypeGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * setList replaces this with the caller's list itself, not a copy.
     */
    private ArrayList<? extends DataTypeItem> list;
    /**
     * getCount returns this rather than list.size(), so it must not be larger than the list, or
     * getView would index past its end.
     */
    private int count = 0;
    private int selectIndex = -1;

    public DataTypeGridViewAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
    }

    public void setList(ArrayList<? extends DataTypeItem> list) {
        this.list = list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_searchgridview_item, null);
            holder = new GridViewHolder();
            // xUtils fills the holder's @ViewInject fields from the inflated row, and the tag
            // keeps the holder for reuse.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // Each call reads the item at the given position of the current list.
        DataTypeItem item = list.get(position);
        holder.nameText.setText(item.getName());
        // Both branches set the background and the color, because a recycled row keeps the style
        // of the row it showed before.
        if (position == selectIndex) {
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
