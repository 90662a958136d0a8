/*
 * Displays filter options in a grid, drawing all cells in either the selected or the unselected
 * style. The parent adapter sets the list, the style flag and the count in separate calls before
 * notifying. getCount returns the stored count rather than the list size, so the three values must
 * agree.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchItem> list;
    private boolean isSelect = false;
    /**
     * Starts at 0, so the grid stays empty until setCount is called; a count larger than the list
     * makes getView throw IndexOutOfBoundsException.
     */
    private int count = 0;

    public SearchGridViewAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
    }

    public void setList(ArrayList<SearchItem> list) {
        this.list = list;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setCount(int count) {
        this.count = count;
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
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        SearchItem item = list.get(position);
        holder.nameText.setText(item.getName());

        // One flag styles every cell the same way; the parent sets it when only the chosen option
        // is shown.
        if (isSelect){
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
