/*
 * Drives a vertical list of search filters where each filter row has a title and a grid of
 * options, while the row at position 2 is a separate SearchGridItemView for picking the admission
 * time. Each SearchFilterBean carries its own expanded flag, selected flag and selected index.
 * Click handlers flip these in the shared list and call notifyDataSetChanged, and the next getView
 * pass reconfigures each row's inner HospitalCareSearchFilterGridViewAdapter from them.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterBean;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterItem;
import com.rallefen.hmdoctor.hospitalnew.view.SearchGridItemView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 筛选的适配器
 *
 */

public class HospitalCareSearchFilterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchFilterBean> list;
    public HospitalCareSearchFilterAdapter(Context context){
        this.mContext=context;
        list=new ArrayList<>();
    }

    public ArrayList<SearchFilterBean> getList() {
        return list;
    }

    public void setList(ArrayList<SearchFilterBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public int getViewTypeCount() {
        // Two view types keep the recycled time picker view from being handed to an ordinary
        // filter row, and the reverse.
        return 2;
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 2 uses the time picker type.
        return position==2?1:0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 1) {
            // The picker is built once, from list.get(2), when no view is recycled; later binds
            // only clear it when its bean is not selected.
            if(view==null){
                final SearchFilterBean bean=list.get(position);
                view=new SearchGridItemView(mContext,list.get(2),"选择入院时间").setTitle(bean.getTitle());
            }
            SearchGridItemView searchView= (SearchGridItemView) view;
            if(!list.get(position).isItemSelect()){
                searchView.clear();
            }
        }else{
            FilterHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, null);
                holder=new FilterHolder(view);
                x.view().inject(holder,view);
                view.setTag(holder);
            }else{
                holder= (FilterHolder) view.getTag();
            }
            final SearchFilterBean filterBean=list.get(position);
            holder.titleText.setText(filterBean.getTitle());

            // A selected filter shows only its chosen option, styled as selected, in a one-cell
            // grid, and hides the more arrow.
            if(filterBean.isItemSelect()){
                holder.gridAdapter.setSelect(true);
                holder.moreImage.setVisibility(View.GONE);
                ArrayList<SearchFilterItem> itemList=new ArrayList<>();
                itemList.add(filterBean.getList().get(filterBean.getSelectIndex()));
                holder.gridAdapter.setList(itemList);
                holder.gridAdapter.setCount(1);
            }else{
                holder.gridAdapter.setSelect(false);
                holder.gridAdapter.setList(filterBean.getList());
                if(filterBean.isExpanded()){
                    holder.moreImage.setBackgroundResource(R.mipmap.icon_more_up);
                    holder.gridAdapter.setCount(filterBean.getList().size());
                }else{
                    holder.moreImage.setBackgroundResource(R.mipmap.icon_more_down);
                    // Collapsed rows cap the grid at 6 cells: 10 options show 6 collapsed and 10
                    // expanded, with the arrow visible; 4 options always show 4 and no arrow.
                    if(filterBean.getList().size()>6){
                        holder.gridAdapter.setCount(6);
                    }else{
                        holder.gridAdapter.setCount(filterBean.getList().size());
                    }

                }
                if(filterBean.getList().size()>6){
                    holder.moreImage.setVisibility(View.VISIBLE);
                }else{
                    holder.moreImage.setVisibility(View.GONE);
                }
            }
            holder.gridAdapter.notifyDataSetChanged();

            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles expansion and redraws; position here is the one captured when the
                    // row was bound.
                    list.get(position).setExpanded(!filterBean.isExpanded());
                    notifyDataSetChanged();
                }
            });

            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping any cell of a selected row clears the selection; in an unselected
                    // row the grid holds the full option list from index 0, so i indexes getList
                    // directly.
                    if(list.get(position).isItemSelect()){
                        list.get(position).setItemSelect(false);
                    }else{
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(i);
                    }

                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    class FilterHolder {
        @ViewInject(R.id.tv_title_search_item)
        TextView titleText;
        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;
        /**
         * The grid is found directly in the constructor because injection runs only after the
         * holder is built, and the constructor needs the grid to attach its adapter.
         */
        MyGridView gridView;
        @ViewInject(R.id.iv_more_search_item)
        ImageView moreImage;
        /**
         * Each row view owns one grid adapter, reconfigured on every bind.
         */
        HospitalCareSearchFilterGridViewAdapter gridAdapter;
        public FilterHolder(View view){
            gridView= view.findViewById(R.id.gridview_search_item);
            gridAdapter=new HospitalCareSearchFilterGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }
}
