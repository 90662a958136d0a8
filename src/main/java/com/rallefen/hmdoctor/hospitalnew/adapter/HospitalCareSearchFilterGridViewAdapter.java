/*
 * Renders the option cells of one filter row's grid, with the number of cells set by the caller
 * through setCount rather than taken from the list, and one style for all cells chosen by
 * setSelect.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 表格的适配器
 *
 */

public class HospitalCareSearchFilterGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchFilterItem> list;
    private boolean isSelect = false;
    /**
     * Starts at 0, so the grid shows nothing until setCount is called; it must not exceed the list
     * size, since getView indexes the list by position.
     */
    private int count=0;
    public HospitalCareSearchFilterGridViewAdapter(Context context){
        this.mContext=context;
        list=new ArrayList<>();
    }

    public void setList(ArrayList<SearchFilterItem> list) {
        this.list = list;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        // Returning the caller's count lets the filter row show only the first 6 options while
        // holding the full list.
        return count;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        GridItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_searchgridview_item, null);
            holder=new GridItemHolder();
            x.view().inject(holder,view);
            view.setTag(holder);
        }else{
            holder= (GridItemHolder) view.getTag();
        }
        SearchFilterItem item=list.get(position);
        holder.nameText.setText(item.getName());
        // Selected mode draws every cell with bg_search_down and color t11; otherwise every cell
        // gets bg_search_up and t10.
        if(isSelect){
            holder.nameText.setBackgroundResource(R.drawable.bg_search_down);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.t11));
        }else{
            holder.nameText.setBackgroundResource(R.drawable.bg_search_up);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.t10));
        }
        return view;
    }

    class GridItemHolder {
        @ViewInject(R.id.tv_name_searchgriditem)
        TextView nameText;
    }
}
